/*
 * Binds each BookPackage of the given list to an item_package row, with texts in
 * BuyPackagesActivity.languageCode. What a row's button does depends on hasChildren, which scans
 * BookPackage.allPackages for any package whose parentId is this package's id. With children, the
 * button starts another BuyPackagesActivity for that level; without them, it hands the package to
 * PurchaseHelper.instance. Each bind sets a fresh click listener, so a recycled holder never keeps
 * the previous package's action.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import java.util.ArrayList;

import billing.PurchaseHelper;
import data.BookPackage;

/**
 * Rows of the package store: placeholder cover, title, description and a button. A package
 * holding other packages opens their list one level down; any other package still on sale
 * (BookPackage.availablePackages) is bought through the store, and an owned one shows no button.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    public BuyPackagesActivity activity;
    public ArrayList<BookPackage> packages;

    public PackageAdapter(BuyPackagesActivity activity, ArrayList<BookPackage> packages) {
        this.activity = activity;
        this.packages = packages;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, description;
        public Button button;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_package);
            title = view.findViewById(R.id.txt_packageTitle);
            description = view.findViewById(R.id.txt_packageDescription);
            button = view.findViewById(R.id.btn_buyPackage);
        }
    }

    /**
     * This is a linear scan over all packages on every bind; it returns true on the first match
     * and false when allPackages is empty.
     */
    public static boolean hasChildren(BookPackage bookPackage) {
        for (BookPackage other : BookPackage.allPackages)
            if (other.parentId == bookPackage.id)
                return true;
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookPackage bookPackage = packages.get(position);
        holder.title.setText(G.getTextInLanguage(bookPackage.title, BuyPackagesActivity.languageCode));
        holder.description.setText(G.getTextInLanguage(bookPackage.description, BuyPackagesActivity.languageCode));
        final boolean opensList = hasChildren(bookPackage);
        // The button is shown for a package that opens a list even when that package is not in
        // availablePackages; a leaf package missing from that set gets no button at all.
        holder.button.setVisibility(opensList || BookPackage.availablePackages.contains(bookPackage.id) ? View.VISIBLE : View.GONE);
        // The buy label's {x} placeholder takes the price as text, so a price of 5 puts "5" in
        // place of {x}. The text is set even when the button is hidden.
        holder.button.setText(opensList ? BaseActivity.getLocalizedString(activity, R.string.btn_view_packages)
                : BaseActivity.getLocalizedString(activity, R.string.btn_buy_package).replace("{x}", "" + bookPackage.price));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opensList) {
                    Intent intent = new Intent(activity, BuyPackagesActivity.class);
                    // The id travels as a String under "parent_package_id", so the opened screen
                    // must read it as text.
                    intent.putExtra("parent_package_id", "" + bookPackage.id);
                    activity.startActivity(intent);
                } else {
                    PurchaseHelper.instance.purchase(activity, bookPackage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
