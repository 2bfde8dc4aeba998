/*
 * Lists the categories under the parentCategoryId extra for the current game and picks the adapter
 * by currentGameId. onCreate sets the path text, loads and sorts the categories, and refreshes
 * AudioPlayer's list of downloaded .mp3 names. onResume then binds a CategoryListAdapter with a
 * delayed CategoryScrollTask for game 0. For each of the three subcategory game types it binds a
 * SubcategoryAdapter inside a flattened card. Each branch builds a fresh adapter and scrolls to
 * the static scrollPosition.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.AudioPlayer;
import data.BookItem;

import com.mehdi.selnodex.leitner.Connectivity.R;

import d7.CategoryScrollTask;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.CategoryListAdapter;
import adapters.SubcategoryAdapter;

public class CategoryListType2Activity extends BaseActivity {
    /**
     * Raw ArrayList filled by BookItem.getCategories; the id comparator below treats its entries
     * as BookItem.
     */
    public ArrayList categories = new ArrayList<>();
    public RecyclerView categoryRecyclerView;
    /**
     * Device language, refreshed in onResume.
     */
    public static String languageCode = "en";

    public CategoryListAdapter categoryAdapter;
    public SubcategoryAdapter subcategoryAdapter;
    public CardView categoryCard;
    public String parentCategoryId;
    /**
     * Static, so a single position is shared by all instances; onCreate resets it to 0.
     */
    public static int scrollPosition;
    public CategoryListType2Activity self;

    public MaterialShowcaseView categoryTreeShowCase;
    public MaterialShowcaseView footerView;
    public MaterialShowcaseView openCategoryShowCase;


    @Override
    public final void renameDownloadedFiles() {
        // Refreshes whichever adapter onResume created: the CategoryListAdapter for game 0 or the
        // SubcategoryAdapter for game 1.
        super.renameDownloadedFiles();
        if (currentGameId == 0)
            categoryAdapter.notifyDataSetChanged();
        if (currentGameId == 1)
            subcategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Flattens the card by removing its corner radius, elevation and margins and setting a fixed
     * background. Casting to LinearLayout.LayoutParams requires the card's parent to be a
     * LinearLayout, otherwise a ClassCastException is thrown.
     */
    public final void updateCardLayout() {
        categoryCard.setRadius(0);
        categoryCard.setBackgroundColor(Color.parseColor("#fff0f1f4"));
        categoryCard.setCardElevation(0);
        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) categoryCard.getLayoutParams();
        marginParams.setMargins(0, 0, 0, 0);
        categoryCard.setLayoutParams(marginParams);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_type2);

        scrollPosition = 0;
        self = this;
        Intent intent = getIntent();

        parentCategoryId = intent.getStringExtra("parentCategoryId");

        BookItem parentCategory = BookItem.findById(parentCategoryId);
        String categoryTree = BookItem.getCategoryTree(parentCategory);
        TextView categoryTreeText = (TextView) findViewById(R.id.txt_categoryTree);
        categoryTreeText.setText(categoryTree);
        categories = BookItem.getCategories(currentGameId, parentCategoryId);

        // Sorts with the ids' compareTo; any exception, such as one caused by a null id, makes the
        // pair tie.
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

        categoryCard = (CardView) findViewById(R.id.card_category);

        // Refreshes the shared list of downloaded .mp3 names under /listening each time the screen
        // is created.
        AudioPlayer.downloadedFiles = BaseActivity.listFileNames("/listening", ".mp3");
    }

    @Override
    public final void onResume() {
        super.onResume();
        languageCode = getDeviceLanguage();

        // The four branches are tested independently; when currentGameId matches none of them, the
        // recycler gets no adapter.
        if (currentGameId == 0) {
            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            categoryAdapter = new CategoryListAdapter(categories, this, this);
            categoryAdapter.notifyDataSetChanged();
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(categoryAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
            // The scroll task runs 50 ms later and is posted only in game 0.
            categoryRecyclerView.postDelayed(new CategoryScrollTask(this), 50);
        }

        if (currentGameId == BookItem.firstSubcategoryGameType) {
            // Each subcategory game type flattens the card before repeating the same
            // SubcategoryAdapter setup.
            updateCardLayout();
            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            subcategoryAdapter = new SubcategoryAdapter(this, categories);
            subcategoryAdapter.notifyDataSetChanged();
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(subcategoryAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }


        if (currentGameId == BookItem.secondSubcategoryGameType) {
            updateCardLayout();
            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            subcategoryAdapter = new SubcategoryAdapter(this, categories);
            subcategoryAdapter.notifyDataSetChanged();
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(subcategoryAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }

        if (currentGameId == BookItem.thirdSubcategoryGameType) {
            updateCardLayout();
            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            subcategoryAdapter = new SubcategoryAdapter(this, categories);
            subcategoryAdapter.notifyDataSetChanged();
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(subcategoryAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }
    }

}
