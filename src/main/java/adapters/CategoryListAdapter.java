/*
 * Shows the same rows as CategoryAdapter, reusing its ViewHolder, bind and openCategory. Here the
 * language comes from CategoryListType2Activity's static languageCode. The tapped row index goes
 * into that class's static scrollPosition rather than a host field. The list arrives as a raw
 * ArrayList and is stored as ArrayList<BookItem>, so callers must pass only BookItem elements.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import java.util.ArrayList;

import data.BookItem;

/**
 * The categories of list type 2 (word books), in the language the list screen detected. Tapping
 * one remembers its row for the way back and opens it.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public ArrayList<BookItem> categories;
    public CategoryListType2Activity activity;
    public CategoryListType2Activity host;

    public CategoryListAdapter(ArrayList categories, CategoryListType2Activity activity, CategoryListType2Activity host) {
        this.categories = categories;
        this.activity = activity;
        this.host = host;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.ViewHolder holder, int position) {
        final BookItem category = categories.get(position);
        // Binding uses activity and opening uses host; both have the type
        // CategoryListType2Activity.
        CategoryAdapter.bind(holder, category, activity, CategoryListType2Activity.languageCode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read when the row is clicked, so it matches the row's current place
                // in the list.
                CategoryListType2Activity.scrollPosition = holder.getAdapterPosition();
                CategoryAdapter.openCategory(category, host);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
