/*
 * Shows how the words of one category, or every word in the default Realm, are spread over levels
 * -1 to 8, as ten progress bars with counts. onAfterInflate gathers the word ids, builds the title
 * with their count, and sorts each id into the wordsByLevel list for its level from
 * WordStore.wordLevels. onCreate then binds the bars and text views and calls setLevelProgress
 * once per level. The title and wordsByLevel must be filled before onCreate reaches the lines that
 * read them, or the title is empty and setLevelProgress fails on a missing list.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import data.BookItem;
import data.CategoryIdSource;
import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsActivity extends BaseActivity {

    /**
     * Ids of the words counted on this screen; its size is the maximum of every bar. Each element
     * only needs a toString that parses as an int.
     */
    public ArrayList wordIds = new ArrayList();
    /**
     * Maps each level from -1 to 8 to a list of int word ids. Each id goes into exactly one list,
     * so the list sizes add up to wordIds.size().
     */
    public HashMap wordsByLevel = new HashMap();
    public ProgressBar progressUnread;
    public ProgressBar progressLevel0;
    public ProgressBar progressLevel1;
    public ProgressBar progressLevel2;
    public ProgressBar progressLevel3;
    public ProgressBar progressLevel4;
    public ProgressBar progressLevel5;
    public ProgressBar progressLevel6;
    public ProgressBar progressLevel7;
    public ProgressBar progressLevel8;
    public TextView unreadText;
    public TextView level0Text;
    public TextView level1Text;
    public TextView level2Text;
    public TextView level3Text;
    public TextView level4Text;
    public TextView level5Text;
    public TextView level6Text;
    public TextView level7Text;
    public TextView level8Text;
    public String title;

    @Override
    public final void onAfterInflate() {
        Intent intent = getIntent();

        // Creating all ten lists up front lets setLevelProgress call size() on any level, even one
        // that no word has.
        for (int i = -1; i <= 8; i++) {
            wordsByLevel.put(i, new ArrayList());
        }

        if (intent.hasExtra("parentCategoryId")) {
            String parentCategoryId = intent.getStringExtra("parentCategoryId");
            // An unknown category id gives an empty list, so the title ends in "(0)" and every bar
            // shows 0.
            wordIds.addAll(CategoryIdSource.wordsByCategory.containsKey(parentCategoryId) ? CategoryIdSource.wordsByCategory.get(parentCategoryId) : new ArrayList());
            title = G.formatText(BookItem.findById(parentCategoryId).title);
            title += " (" + wordIds.size() + ")";
        } else {
            title = "All Words";
            // The Realm is opened only to copy the ids and is closed right after; the Word results
            // are not touched again.
            Realm realm = Realm.getDefaultInstance();

            RealmResults<Word> results = realm.where(Word.class).findAll();
            for (Word word : results)
                wordIds.add(word.getId());
            realm.close();
            title += " (" + wordIds.size() + ")";
        }

        ArrayList unreadWords = new ArrayList();

        for (int i = 0; i < wordIds.size(); i++) {
            // If parsing fails, the id stays 0 and is still sorted into a list like any other id.
            int wordId = 0;
            try {
                wordId = Integer.parseInt(wordIds.get(i).toString());
            } catch (Exception ex) {
                Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
            }
            try {
                // A word with no entry in wordLevels makes this unboxing cast throw, which sends
                // it to -1. A level outside -1..8, for example 9, gets a null list, so add throws
                // and that word also lands in -1.
                int level = (int) WordStore.wordLevels.get(wordId);
                List wordsOfThisLevel = (List) wordsByLevel.get(level);
                wordsOfThisLevel.add(wordId);
                wordsByLevel.put(level, wordsOfThisLevel);
            } catch (Exception ex) {
                // Words without a known level count as unread
                List wordsOfThisLevel = (List) wordsByLevel.get(-1);
                wordsOfThisLevel.add(wordId);
                wordsByLevel.put(-1, wordsOfThisLevel);
            }
        }
    }

    /**
     * The bar's maximum is the total word count and its progress is this level's count. For
     * example, with 40 words of which 10 are at level 2, the bar shows 10 of 40 and the text reads
     * "10". With no words, both values are 0.
     */
    public final void setLevelProgress(ProgressBar progressBar, TextView textView, int level) {
        List wordsOfThisLevel = (List) wordsByLevel.get(level);
        progressBar.setMax(wordIds.size());
        progressBar.setProgress(wordsOfThisLevel.size());
        textView.setText("" + wordsOfThisLevel.size());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        statisticsButton.setVisibility(View.GONE);

        TextView statisticsTitle = (TextView) findViewById(R.id.txt_statisticsTitle);
        // Reads the title that onAfterInflate built, for example "All Words (120)".
        statisticsTitle.setText(title);

        progressUnread = (ProgressBar) findViewById(R.id.progress_unread);
        progressLevel0 = (ProgressBar) findViewById(R.id.progress_level0);
        progressLevel1 = (ProgressBar) findViewById(R.id.progress_level1);
        progressLevel2 = (ProgressBar) findViewById(R.id.progress_level2);
        progressLevel3 = (ProgressBar) findViewById(R.id.progress_level3);
        progressLevel4 = (ProgressBar) findViewById(R.id.progress_level4);
        progressLevel5 = (ProgressBar) findViewById(R.id.progress_level5);
        progressLevel6 = (ProgressBar) findViewById(R.id.progress_level6);
        progressLevel7 = (ProgressBar) findViewById(R.id.progress_level7);
        progressLevel8 = (ProgressBar) findViewById(R.id.progress_level8);

        unreadText = (TextView) findViewById(R.id.txt_progressUnread);
        level0Text = (TextView) findViewById(R.id.txt_progressLevel0);
        level1Text = (TextView) findViewById(R.id.txt_progressLevel1);
        level2Text = (TextView) findViewById(R.id.txt_progressLevel2);
        level3Text = (TextView) findViewById(R.id.txt_progressLevel3);
        level4Text = (TextView) findViewById(R.id.txt_progressLevel4);
        level5Text = (TextView) findViewById(R.id.txt_progressLevel5);
        level6Text = (TextView) findViewById(R.id.txt_progressLevel6);
        level7Text = (TextView) findViewById(R.id.txt_progressLevel7);
        level8Text = (TextView) findViewById(R.id.txt_progressLevel8);

        // Level -1 holds words with no level, or with one outside 0..8, and feeds the unread bar.
        setLevelProgress(progressUnread, unreadText, -1);
        setLevelProgress(progressLevel0, level0Text, 0);
        setLevelProgress(progressLevel1, level1Text, 1);
        setLevelProgress(progressLevel2, level2Text, 2);
        setLevelProgress(progressLevel3, level3Text, 3);
        setLevelProgress(progressLevel4, level4Text, 4);
        setLevelProgress(progressLevel5, level5Text, 5);
        setLevelProgress(progressLevel6, level6Text, 6);
        setLevelProgress(progressLevel7, level7Text, 7);
        setLevelProgress(progressLevel8, level8Text, 8);
    }
}
