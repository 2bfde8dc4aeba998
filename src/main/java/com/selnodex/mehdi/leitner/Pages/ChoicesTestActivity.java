/*
 * Runs a multiple-choice quiz over a shuffled word list, with one word per ViewPager page.
 * onAfterInflate filters WordStore.words by selectedLevel into the static wordList and sets
 * currentWord. onCreate then builds the pager, progress bar and counter, and the page listener
 * keeps currentWord, the progress and the pie chart entries in step with the visible page. The
 * continue button moves forward through advanceToNextWord, which turns the button into an end
 * button once the last word is shown. Closing or going back shows the pie chart when any answer
 * was counted, and otherwise just finishes.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import listeners.ChoicesTourTask;

import utils.AppConstants;
import utils.DataManager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import com.github.mikephil.charting.data.PieEntry;

import adapters.ChoicesPagerAdapter;

import android.graphics.Color;

public class ChoicesTestActivity extends BaseActivity {
    /**
     * viewPager, continueButton, currentWord and lastWord are static because the static
     * advanceToNextWord and cleanSpeechText read them; onCreate and the page listener reassign
     * them for each quiz screen.
     */
    public static ViewPager viewPager;
    /**
     * Raw list of Word, replaced on each onAfterInflate and handed to ChoicesPagerAdapter; page
     * positions index straight into it.
     */
    public static ArrayList wordList = new ArrayList();
    public static Word currentWord;
    public static Button continueButton;
    public TextView completedWordsText;
    public ProgressBar progressBar;
    /**
     * True from the moment advanceToNextWord posts its move until that delayed move has run.
     */
    public static boolean isNavigating = false;
    public Realm realm;
    public ChoicesPagerAdapter adapter;
    /**
     * Tallies are reset to zero in onCreate; any non-zero tally makes close and back show the
     * result chart instead of just finishing.
     */
    public static int wrongCount = 0;
    public static int correctCount = 0;
    /**
     * Set once the page showing lastWord is reached, so the next press of the continue button
     * closes the quiz.
     */
    public static boolean isOnLastWord = false;
    public static Word lastWord;
    public ChoicesTestActivity activity;
    public MaterialShowcaseView popupView;


    /**
     * An empty wordList finishes the screen at once; otherwise lastWord reads its final element.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choices_test);
        // A level whose filter keeps no word has nothing to ask.
        if (wordList.isEmpty()) {
            finish();
            return;
        }
        realm = Realm.getDefaultInstance();
        activity = this;
        // Reset together with the tallies because static fields keep their values from any earlier
        // quiz screen in the same process.
        isOnLastWord = false;

        toolbarLayout.setVisibility(View.GONE);
        correctCount = 0;
        wrongCount = 0;

        progressBar = findViewById(R.id.progress_completedWords);
        progressBar.setMax(wordList.size());
        // Starts at 1 so the first word reads as 1 of N, matching the counter text; onPageSelected
        // later sets position + 1.
        progressBar.setProgress(1);

        completedWordsText = findViewById(R.id.txt_completedWords);
        completedWordsText.setText("1/" + wordList.size());

        adapter = new ChoicesPagerAdapter(wordList, this, selectedLevel, realm);
        viewPager = findViewById(R.id.viewPager_choicesTest);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the chart entries from the current tallies, then points currentWord at
                // the page's word so speech and the later id check use it.
                updateChartData();
                currentWord = (Word) wordList.get(position);
                progressBar.setProgress(position + 1);
                completedWordsText.setText((position + 1) + "/" + wordList.size());
                // Level 1 speaks the example with the word blanked out, level 2 speaks nothing,
                // and every other level speaks the word itself.
                if (AppConstants.autoPronounce) {
                    if (selectedLevel == 1)
                        scheduleDelayedAction(cleanSpeechText(currentWord.getExample()));
                    else if (selectedLevel != 2)
                        scheduleDelayedAction(currentWord.getWord());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        completedWordsText = findViewById(R.id.txt_completedWords);
        continueButton = findViewById(R.id.btn_continue);

        lastWord = (Word) wordList.get(wordList.size() - 1);

        // The listener is registered after the adapter, so it never reports the first page; the
        // first word is spoken here instead, reading currentWord as onAfterInflate set it.
        if (AppConstants.autoPronounce) {
            if (selectedLevel == 1)
                scheduleDelayedAction(cleanSpeechText(currentWord.getExample()));
            else if (selectedLevel != 2)
                scheduleDelayedAction(currentWord.getWord());
        }
    }

    // Strips HTML, keeps the first numbered entry and blanks out the current word.
    public static String cleanSpeechText(String text) {

        // fromHtml runs twice so escaped markup such as "&lt;b&gt;" is first turned into a tag and
        // then parsed; the regex then strips any tags that are left.
        String s = String.valueOf(Html.fromHtml(Html.fromHtml(text).toString()));
        String cleaned = s.replaceAll("\\<[^>]*>", "");
        // Keeps only the text between "1." and the first "2.", dropping the two-character marker:
        // "1. He ran fast. 2. She ran home." becomes " He ran fast. ". If either marker is
        // missing, or "2." comes first, the whole text stays.
        int start = cleaned.indexOf("1.");
        int end = cleaned.indexOf("2.");
        if (start >= 0 && end > start)
            cleaned = cleaned.substring(start + 2, end);

        // The word is matched literally, ignoring case, and replaced with a comma, so "ran"
        // turns the sentence into " He , fast. ".
        return cleaned.replaceAll("(?i)" + Pattern.quote(currentWord.getWord()), ",");
    }

    /**
     * Replaces the DataManager right away, then moves one page on after millis milliseconds. After
     * the move it compares currentWord with lastWord by id, so with three words the move onto the
     * third page sets isOnLastWord and relabels the button to end the test.
     */
    public static void advanceToNextWord(int millis) {
        dataManager.speaker.shutdown();
        dataManager = new DataManager(G.context);
        isNavigating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (currentWord.getId() == lastWord.getId()) {
                    isOnLastWord = true;
                    continueButton.setText(R.string.btn_end_test);
                }

                isNavigating = false;
            }
        }, millis);

    }

    /**
     * isOnLastWord is read right after the move is posted and before it runs. The press that lands
     * on the last word therefore only relabels the button, and the following press closes the
     * quiz.
     */
    public void onNextWordPressed(View view) {
        advanceToNextWord(100);
        if (isOnLastWord)
            close(view);
    }

    /**
     * Only non-zero counts become slices, and each entry's colour goes into chartColors at the
     * same index.
     */
    public final void updateChartData() {
        chartEntries.clear();
        chartColors.clear();

        if (correctCount > 0) {
            chartEntries.add(new PieEntry(correctCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
            chartColors.add(Color.parseColor("#2AF598"));
        }
        if (wrongCount > 0) {
            chartEntries.add(new PieEntry(wrongCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
            chartColors.add(Color.parseColor("#FE2493"));

        }
    }

    /**
     * With no counted answer there is nothing to chart, so the screen simply finishes.
     */
    public void close(View view) {
        if (correctCount > 0 || wrongCount > 0) {
            openResultsChart();
        } else
            finish();
    }

    /**
     * Rebuilds the entries from the final tallies and sets BaseActivity's shared chart label and
     * title for PieChartActivity to read. It then starts the chart and finishes this screen.
     */
    public final void openResultsChart() {
        updateChartData();
        chartLabel = "";
        BaseActivity.chartTitle = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
        ChoicesTestActivity.this.startActivity(new Intent(ChoicesTestActivity.this, PieChartActivity.class));
        finish();
    }


    /**
     * Builds wordList from WordStore.words according to selectedLevel. The text "null" marks a missing
     * field, and level 1 keeps only examples that contain the word, so cleanSpeechText has
     * something to blank out.
     */
    @Override
    public final void onAfterInflate() {
        wordList = new ArrayList<Word>();
        if (selectedLevel == 1) {
            for (Word word : WordStore.words) {
                if (!word.getExample().equals("null")) {
                    if (word.getExample().toLowerCase().contains(word.getWord().toLowerCase()))
                        wordList.add(word);
                }
            }
        }
        if (selectedLevel == 4) {
            for (Word word : WordStore.words) {
                if (!word.getDescription().equals("null")) {
                    wordList.add(word);
                }
            }
        }
        if ((selectedLevel == 3 || selectedLevel == 2)) {
            for (Word word : WordStore.words) {
                if (!word.getMeaning().equals("null")) {
                    wordList.add(word);
                }
            }
        }

        // Shuffled so each run asks in a new order. currentWord is null when no word passed the
        // filter, and onCreate handles that case by finishing at once.
        Collections.shuffle(wordList);
        currentWord = wordList.isEmpty() ? null : (Word) wordList.get(0);
    }

    @Override
    public final void onBackPressed() {
        // Shows the chart when any answer was counted, and still lets the default back handling
        // run afterwards.
        if (correctCount > 0 || wrongCount > 0) {
            openResultsChart();
        }
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (selectedLevel != 1) {
            // Level 1 skips the ChoicesTourTask; all other levels post it 400 ms after resuming.
            viewPager.postDelayed(new ChoicesTourTask(this), 400);

        }
    }
}
