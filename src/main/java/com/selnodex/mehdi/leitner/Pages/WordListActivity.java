/*
 * Lists the words of the category named by the "parentCategoryId" intent extra, under a header
 * showing that category's tree text. The header is set once in onCreate, but the list is rebuilt
 * from WordStore on every onResume, so returning to the screen picks up changed word data. The
 * static fields parentCategoryId and scrollPosition outlive this instance, and scrollPosition
 * decides where the rebuilt list is scrolled.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;

import data.BookItem;
import data.Word;
import data.WordStore;

import d7.WordListTourRunnable;

import java.util.List;

import adapter.WordListAdapter;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class WordListActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public WordListAdapter adapter;
    public static int scrollPosition;
    public static String parentCategoryId;

    public MaterialShowcaseView wordUnreadShowCase;
    public MaterialShowcaseView wordFinishedShowCase;
    public MaterialShowcaseView wordInLeitnerShowCase;


    public WordListActivity activity;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        // Reset so a freshly created screen starts at the top; later resumes keep whatever value
        // it holds.
        scrollPosition = 0;
        parentCategoryId = getIntent().getStringExtra("parentCategoryId");
        String categoryTreeText = BookItem.getCategoryTree(BookItem.findById(parentCategoryId));
        TextView categoryTree = findViewById(R.id.txt_categoryTree);
        categoryTree.setText(categoryTreeText);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // The query uses the static category id set in onCreate.
        List<Word> items = WordStore.getWordsByCategory(parentCategoryId);

        recyclerView = findViewById(R.id.recycler_wordList);
        recyclerView.setHasFixedSize(true);

        adapter =  new WordListAdapter(this, items);
        adapter.notifyDataSetChanged();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(scrollPosition);
        activity = this;
        // WordListTourRunnable runs on the UI thread at least 50 ms later, after the new adapter
        // is attached.
        recyclerView.postDelayed(new WordListTourRunnable(activity), 50);

    }
}
