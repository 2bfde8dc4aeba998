package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import callback.NextSentenceRunnable;
import d7.PlayerCompletionListener;

import utils.DataManager;

import io.realm.internal.OsResults;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;

import adapter.TranslateSentenceAdapter;
import android.graphics.Color;

/**
 * Test where the user builds the English version of each example sentence. Each answer is scored
 * as correct or wrong, and the result ends in a pie chart.
 */
public class TranslateSentencePToETestActivity extends BaseActivity {

    public boolean canProceed = true;
    public boolean lastWord = false;

    public TextView continueText;
    /**
     * The static fields outlive any one test, so onCreate and each page change reset allWordsUsed,
     * answerChecked and typedAnswer.
     */
    public static boolean allWordsUsed;
    public TextView progressText;
    public ProgressBar progressBar;
    public static boolean answerChecked = false;

    public ArrayList<Word> words = new ArrayList<>();
    //Arraylist that contains the English example sentences shown after checking an answer
    public ArrayList<String> englishSentences = new ArrayList<>();
    //Arraylist that contains all the sample phrases that can be used to match the sentence
    public static ArrayList<String> expectedAnswers = new ArrayList<>();

    //Position of the current page
    public int currentPosition = 0;

    //Result count
    public int correctCount = 0;
    public int wrongCount = 0;
    //Answer entered for the current page
    public static String typedAnswer;
    public SparkButton resultButton;
    public TextView exampleText;
    public boolean finished = false;

    public TranslateSentenceAdapter adapter;
    public static ViewPager viewPager;

    @Override
    public final void onAfterInflate() {
        words = new ArrayList<>();
        RealmResults<Word> wordList = WordStore.words;
        OsResults.Iterator iterator = wordList.new RealmCollectionIterator();
        while (iterator.hasNext()) {
            Word item = (Word) iterator.next();
            // Keeps only words having both examples. The check is against the text "null".
            // getExample() must not return a null reference, because equals is called on
            // it.
            if (!item.getExample().equals("null") && !"null".equals(item.getExampleTranslation()))
                words.add(item);
        }
        // With no usable words the activity finishes. onCreate reads words.size(), so this list
        // must already be filled when onCreate runs.
        if (words.size() == 0) {
            finish();
        }
        //Shuffle the words
        Collections.shuffle(words);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //Inflate the main view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_translate_sentence_p_to_e);

        new DataManager(this);

        allWordsUsed = false;
        answerChecked = false;
        toolbarLayout.setVisibility(View.GONE);
        //Find the Views
        continueText = findViewById(R.id.txt_continue);
        resultButton = findViewById(R.id.sparkButton_result);
        resultButton.setEnabled(false);
        exampleText = findViewById(R.id.txt_englishExample);
        progressBar = findViewById(R.id.progress_completedWords);
        progressText = findViewById(R.id.txt_completedWords);
        // The first page counts as shown, so 5 words start at "1/5".
        progressBar.setMax(words.size());
        progressBar.setProgress(1);
        progressText.setText("1/" + words.size());

        typedAnswer = "";

        expectedAnswers = new ArrayList<>();

        //building the english sentence arraylist
        englishSentences = new ArrayList<>();
        for (Word item : words) {
            // fromHtml runs twice: the first pass decodes escaped markup, the second reads it. Any
            // tags left over are stripped by the regex. For example, "&lt;b&gt;go&lt;/b&gt;"
            // becomes "<b>go</b>", then "go".
            String sample = String.valueOf(Html.fromHtml(Html.fromHtml(item.getExample()).toString()));
            sample = sample.replaceAll("\\<[^>]*>","").trim();
            sample = G.formatText(sample,false);
            englishSentences.add(sample);
            // The expected answer comes from the raw example, not the cleaned sentence shown after
            // checking.
            expectedAnswers.add(G.getAnswerText(item.getExample()));
        }

        adapter = new TranslateSentenceAdapter(words, this);
        viewPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Resets the per-page state so each page can be graded once. Progress shows position + 1.
            @Override
            public void onPageSelected(int position) {
                allWordsUsed = false;
                // The next button will reset after the user slides left or right
                continueText.setText(getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));
                resultButton.setChecked(false);
                answerChecked = false;
                typedAnswer = "";
                progressBar.setProgress(position + 1);
                // lastWord is only ever set to true, so it stays set after reaching the last page.
                if (viewPager.getAdapter().getCount() - 1 == position)
                    lastWord = true;
                currentPosition = position;
                progressText.setText((position + 1) + "/" + words.size());

            }
        });

        // With a single word there is no later page to reach, so the first page is already the
        // last.
        if (words.size() == 1) lastWord = true;

    }


    /**
     * Next Button Logic
     *
     * @param view the next button or the end test button
     */
    public void onNextWordPressed(View view) {
        //Parameter view can be null if we want to call it from code base
        if (canProceed) {
            // Without all chips used, a press only shows a toast. The first valid press grades the
            // answer; the next press stops the test.
            if (allWordsUsed) {
                if (answerChecked) {
                    // On the last page the checked answer marks the test finished, and close runs
                    // after this block.
                    if (lastWord) {
                        finished = true;
                        continueText.setText(getLocalizedString(G.context, R.string.btn_end_test));
                    }
                }
                if (!answerChecked) {
                    // The comparison ignores case only. Spacing and punctuation must match
                    // exactly.
                    if (typedAnswer.toLowerCase().equals(expectedAnswers.get(currentPosition).toLowerCase())) {
                        //Correct
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.correct);
                        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener());
                        mediaPlayer.start();
                        correctCount++;
                        resultButton.setActiveImage(R.drawable.ic_check_mark_green);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                    } else {
                        //Not Correct
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.wrong);
                        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener());
                        mediaPlayer.start();
                        resultButton.setActiveImage(R.drawable.ic_cross_red);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                        wrongCount++;
                    }
                    //Show text marker
                    exampleText.setText(englishSentences.get(currentPosition));
                    exampleText.setVisibility(View.VISIBLE);
                    scheduleDelayedAction(englishSentences.get(currentPosition));
                    continueText.setText(getLocalizedString(this, R.string.btn_continue_text));
                    // Marks the page as graded, so the next press ends instead of scoring again.
                    answerChecked = true;
                } else {
                    //move on to the next sentence
                    canProceed = false;
                    // Posting with a 0 ms delay runs NextSentenceRunnable after this handler returns.
                    new Handler().postDelayed(new NextSentenceRunnable(this), 0);
                }
            } else {
                //Invalid answer (does not use all the chips)
                Toast.makeText(G.context, getLocalizedString(this, R.string.activity_create_sentence_please_use_all_words), Toast.LENGTH_SHORT).show();
            }
        }
        // Checked even when canProceed is false, so a finished test always reaches close.
        if (finished) {
            close(null);
        }
    }

    public void close(View v) {
        // With no graded answers there is nothing to chart, so the activity just finishes.
        if (correctCount <= 0 && wrongCount <= 0) {
            finish();
        } else {
            // chartEntries and chartColors are filled in the same order, so each entry
            // pairs with its color. For example, 3 correct and 0 wrong gives one entry and one
            // color.
            chartEntries.clear();
            chartColors.clear();
            //Show result
            if (correctCount > 0) {
                chartEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(Color.parseColor("#2AF598"));
            }
            if (wrongCount > 0) {
                chartEntries.add(new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(Color.parseColor("#FE2493"));
            }
            chartLabel = "";
            chartTitle = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
            Intent i = new Intent(this, PieChartActivity.class);
            startActivity(i);
            super.finish();
        }
    }

}
