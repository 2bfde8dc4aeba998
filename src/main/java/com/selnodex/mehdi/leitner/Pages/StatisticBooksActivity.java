package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.StatisticBooksAdapter;

import data.BookItem;
import data.CategoryIdSource;

import com.mehdi.selnodex.leitner.Connectivity.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the books for statistics, sorted with BookComparator; a restricted selectedGame also hides
 * some books.
 */
public class StatisticBooksActivity extends BaseActivity {

    public ArrayList books = new ArrayList();
    public int scrollPosition;
    public RecyclerView recyclerView;
    public StatisticBooksAdapter adapter;

    
    public void goToViewAll(View view) {
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        scrollPosition = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_books);
        LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.linear_controls);
        // Controls stay visible only when selectedGame is exactly 4; any other value hides them.
        if (selectedGame != 4) {
            controlsLayout.setVisibility(View.GONE);
        }
    }

    
    @Override
    public final void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, so removals always follow the current
        // removedGameBookIds.
        books = CategoryIdSource.getBooks();
        if (selectedGame != 4) {
            // Below selectedGame 4 the excluded book and every book whose id is in removedGameBookIds
            // are left out before sorting.
            books.remove(BookItem.excludedBook);
            for (String pendingRequest : removedGameBookIds) {
                BookItem itemByID = BookItem.findById(pendingRequest);
                books.remove(itemByID);
            }
        }
        Collections.sort(books, new BookComparator());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_statistic_books);
        adapter = new StatisticBooksAdapter(this, books);
        adapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(scrollPosition);
    }
}
