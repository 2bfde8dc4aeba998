/*
 * Lists the children of the category named by the parentCategoryId extra, with that category's
 * path shown above them. onCreate resolves the category, sets the path text and sorts its children
 * by id. onResume builds a new CategoryAdapter each time and scrolls to scrollPosition. When
 * currentGameId is 0 it also posts a CategoryScrollRunnable with a 50 ms delay.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.BookItem;

import com.mehdi.selnodex.leitner.Connectivity.R;

import d7.CategoryScrollRunnable;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.CategoryAdapter;

public class CategoryListType1Activity extends BaseActivity {
    public List<BookItem> categories = new ArrayList<>();
    public RecyclerView categoryRecyclerView;
    /**
     * Start position used by onResume; onCreate resets it to 0.
     */
    public int scrollPosition;
    public CategoryAdapter categoryAdapter;
    public CategoryListType1Activity self;

    public MaterialShowcaseView openCategoryShowCase;

    @Override
    public final void renameDownloadedFiles() {
        super.renameDownloadedFiles();
        // Only game 0 refreshes the adapter here, and the adapter exists only after onResume has
        // run.
        if (currentGameId == 0)
            categoryAdapter.notifyDataSetChanged();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_type1);

        scrollPosition = 0;
        self = this;
        Intent intent = getIntent();

        BookItem category = BookItem.findById(intent.getStringExtra("parentCategoryId"));
        String categoryTree = BookItem.getCategoryTree(category);
        TextView categoryTreeText = (TextView) findViewById(R.id.txt_categoryTree);
        categoryTreeText.setText(categoryTree);
        categories = category.getChildren();

        // Sorts the children in place with the ids' compareTo. Any exception, such as one caused
        // by a null id, makes the pair tie.
        Collections.sort(categories, new Comparator<BookItem>() {
            @Override
            public int compare(final BookItem object1, final BookItem object2) {
                try {
                    return object1.id.compareTo(object2.id);
                } catch (Exception exception) {
                    return 0;
                }
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();

        categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType1);
        categoryAdapter = new CategoryAdapter(this, this, categories);
        categoryAdapter.notifyDataSetChanged();

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryRecyclerView.scrollToPosition(scrollPosition);

        // Game 0 posts the scroll task 50 ms later, after the adapter and start position above are
        // set.
        if (currentGameId == 0)
            categoryRecyclerView.postDelayed(new CategoryScrollRunnable(this), 50);
    }

}
