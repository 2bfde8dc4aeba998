/*
 * Binds a list of BookItem entries to RecyclerView rows inflated from item_new_content_book. Each
 * bound row gets the title passed through G.formatText and a cover loaded by
 * BaseActivity.loadImage into the row's image view. The activity and list are kept as passed, and
 * the row count is the list's size on each call.
 */
package z6;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

import java.util.List;

import data.BookItem;

/**
 * One section of the home screen's new-content dialog: the new books of one group, each with its
 * cover and title.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {
    public MainActivity activity;
    public List<BookItem> books;

    public BookListAdapter(MainActivity activity, List<BookItem> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_content_book, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        BookItem book = books.get(position);
        holder.name.setText(G.formatText(book.title));
        // Every ".jpg" in the image name is removed before the lookup, so "cover12.jpg" is looked
        // up as "cover12".
        BaseActivity.loadImage(activity, book.imageName.replace(".jpg", ""), 2, holder.image);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public BookViewHolder(View itemView) {
            super(itemView);
            // Both views are found once, when the holder is made, so each bind only sets their
            // content.
            image = itemView.findViewById(R.id.img_book);
            name = itemView.findViewById(R.id.txt_bookName);
        }
    }
}
