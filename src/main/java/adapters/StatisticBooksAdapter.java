/*
 * Shows each BookItem as an item_statistic_book card with its formatted title and image. A tap
 * opens a screen for that book, chosen by BaseActivity.selectedGame. Every target screen gets the
 * book id as the "parentCategoryId" extra. The click listener is replaced on each bind, so a
 * recycled card always opens the book it now shows.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticsActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.ArrayList;

import data.BookItem;

/**
 * The books of the statistics list. With no game chosen (selectedGame 4) a book opens its
 * statistics; otherwise it is the book picked for the chosen game (1 hangman, 2 word search,
 * 3 spelling bee), which starts on that book's words.
 */
public class StatisticBooksAdapter extends RecyclerView.Adapter<StatisticBooksAdapter.ViewHolder> {
    public StatisticBooksActivity activity;
    public ArrayList<BookItem> books;

    /**
     * Takes a raw list; its elements are read as BookItem on bind.
     */
    public StatisticBooksAdapter(StatisticBooksActivity activity, ArrayList books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookItem book = books.get(position);
        holder.name.setText(G.formatText(book.title));
        // The image name is passed without its ".jpg" ending.
        BaseActivity.loadImage(activity, book.imageName.replace(".jpg", ""), 2, holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // StatisticsActivity is the default, so any selectedGame other than 1, 2 or 3 (4
                // included) opens statistics. The checks are independent, but their values exclude
                // each other, so their order does not matter.
                Class<?> next = StatisticsActivity.class;
                if (BaseActivity.selectedGame == 1) next = HangmanGameActivity.class;
                if (BaseActivity.selectedGame == 2) next = WordSearchActivity.class;
                if (BaseActivity.selectedGame == 3) next = SpellingBeeGameActivity.class;
                Intent intent = new Intent(activity, next);
                // The same key serves the three games and the statistics screen.
                intent.putExtra("parentCategoryId", book.id);
                activity.startActivity(intent);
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
