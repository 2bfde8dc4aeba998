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
 * The rows of list type 2 for the listening, reading and grammar lists, shown on the flattened
 * card. Tapping one remembers its row and opens its exercise (fetching its sound clips first when
 * they are missing) or its next level.
 */
public class SubcategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public CategoryListType2Activity activity;
    public ArrayList<BookItem> categories;

    public SubcategoryAdapter(CategoryListType2Activity activity, ArrayList categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.ViewHolder holder, int position) {
        final BookItem category = categories.get(position);
        CategoryAdapter.bind(holder, category, activity, CategoryListType2Activity.languageCode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryListType2Activity.scrollPosition = holder.getAdapterPosition();
                CategoryAdapter.openCategory(category, activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
