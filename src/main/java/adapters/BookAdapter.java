/*
 * Shows book covers and titles in a RecyclerView. onBindViewHolder loads each cover through
 * BaseActivity.loadImage. A tap records the book on the activity and its game type on
 * BaseActivity, then hands the book to BooksActivity.startCategoryActivity with the static
 * showReviewedBooks flag. The adapter keeps the list reference it was given.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import java.util.ArrayList;

import data.BookItem;

/**
 * The book covers of the books list, for both the carousel and the grid. A cover is the book's
 * package image; tapping a book opens it as the "start learning" button does.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {
    public BooksActivity activity;
    public ArrayList<BookItem> books;

    public BookAdapter(BooksActivity activity, ArrayList<BookItem> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookItem book = books.get(position);
        holder.name.setText(G.formatText(book.title));
        // replace removes every ".jpg" in the name, not only a trailing one, before the name goes
        // to loadImage.
        BaseActivity.loadImage(activity, book.imageName.replace(".jpg", ""), 2, holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedBook and currentGameId are set first so that both are already in place
                // when startCategoryActivity runs.
                activity.selectedBook = book;
                BaseActivity.currentGameId = book.gameType;
                BooksActivity.startCategoryActivity(book, activity, BooksActivity.showReviewedBooks);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_book);
            name = itemView.findViewById(R.id.txt_bookName);
        }
    }
}
