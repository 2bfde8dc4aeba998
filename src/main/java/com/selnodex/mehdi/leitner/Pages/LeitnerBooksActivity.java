/*
 * Lists the books that hold Leitner words, with their counts, and opens WordReviewActivity for a
 * tapped book. On each resume, leitnerWordsByBook queries Realm and groups the words. bookIds
 * fixes the row order from the map's keys, and a new adapter reads both. scrollPosition keeps the
 * last tapped row, so returning from a review lands near it.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import data.BookItem;
import data.CategoryIdSource;
import data.Word;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Leitner box: the books that hold Leitner words (-1 < leitnerLevel < 8), each with the number
 * of its words in the box. Tapping a book opens the review cards of those words.
 */
public class LeitnerBooksActivity extends BaseActivity {

    /** Book id to its Leitner words, in the order the list shows the books. */
    public LinkedHashMap<String, List<Word>> leitnerBooks = new LinkedHashMap<>();
    /**
     * Keys of leitnerBooks as a list, so the adapter can look a book up by position.
     */
    public ArrayList<String> bookIds = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Row to scroll to on resume; set on tap and reset in onCreate.
     */
    public int scrollPosition;

    /**
     * The Leitner words grouped by the book their category belongs to, words due soonest first.
     */
    public static LinkedHashMap<String, List<Word>> leitnerWordsByBook(Realm realm) {
        LinkedHashMap<String, List<Word>> byBook = new LinkedHashMap<>();
        // Levels strictly between -1 and 8, copied into a list so they can be sorted.
        ArrayList<Word> words = new ArrayList<>(realm.where(Word.class).greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8).findAll());
        // Ascending next review date. A book enters the map with its first word, so books follow
        // their soonest-due word: words due at 3 (book B), 5 and 7 (book A) give B first, then A
        // with [5, 7].
        Collections.sort(words, (a, b) -> Long.compare(a.getNextReviewDate(), b.getNextReviewDate()));
        for (Word word : words) {
            String bookId = CategoryIdSource.bookIdOf(word.getCategoryId());
            // Words whose category has no book are grouped under the category id itself.
            if (bookId == null) bookId = word.getCategoryId();
            if (!byBook.containsKey(bookId)) byBook.put(bookId, new ArrayList<>());
            byBook.get(bookId).add(word);
        }
        return byBook;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        scrollPosition = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_books);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Rebuilt on every resume, so the counts follow the reviews just made.
        Realm realm = Realm.getDefaultInstance();
        leitnerBooks = leitnerWordsByBook(realm);
        realm.close();
        bookIds = new ArrayList<>(leitnerBooks.keySet());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_leitnerBooks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new LeitnerBookAdapter());
        // 0 after a fresh create, otherwise the last tapped row.
        recyclerView.scrollToPosition(scrollPosition);
        updateLeitnerProgressIcons();
    }

    /** One row per book: its title and its number of Leitner words. */
    public final class LeitnerBookAdapter extends RecyclerView.Adapter<LeitnerBookAdapter.BookHolder> {

        public final class BookHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final TextView countText;

            public BookHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.txt_bookTitle);
                countText = itemView.findViewById(R.id.txt_leitnerWordCount);
            }
        }

        @Override
        public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leitner_book, parent, false));
        }

        @Override
        public void onBindViewHolder(BookHolder holder, final int position) {
            final String bookId = bookIds.get(position);
            BookItem book = BookItem.findById(bookId);
            // A key with no BookItem, such as a category-id fallback, shows the raw id.
            holder.titleText.setText(book != null ? G.formatText(book.title) : bookId);
            holder.countText.setText("" + leitnerBooks.get(bookId).size());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved so onResume returns the list to this row.
                    scrollPosition = position;
                    Intent intent = new Intent(LeitnerBooksActivity.this, WordReviewActivity.class);
                    // WordReviewActivity receives the book key under "leitnerBookId".
                    intent.putExtra("leitnerBookId", bookId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bookIds.size();
        }
    }
}
