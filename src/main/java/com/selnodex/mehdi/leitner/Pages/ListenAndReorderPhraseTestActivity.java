/*
 * Runs a listen-and-reorder quiz over the stored words that have both an example phrase and its
 * translation, one phrase per ViewPager page. onAfterInflate gathers and shuffles those words.
 * onCreate derives the spoken text and the expected answer for each one, then wires the pager and
 * the two speak buttons. Each page change resets the per-phrase state. onNextWordPressed moves
 * each phrase through check, reveal and advance while counting right and wrong answers, and close
 * turns those counts into pie chart data before opening the chart screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import d7.NextPhraseRunnable;
import d7.DelayedSpeakRunnable;
import d7.PlayerCompletionListener;

import utils.DataManager;

import io.realm.internal.OsResults;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;

import z6.PhraseAdapter;

public class ListenAndReorderPhraseTestActivity extends BaseActivity {
    /**
     * Cleared just before the advance to the next phrase is posted, so that extra presses while it
     * is pending do nothing.
     */
    public boolean canProceed = true;
    public boolean isLastPhrase = false;
    public SparkButton resultButton;
    public TextView englishExampleText;
    public TextView continueText;
    public TextView completedWordsText;
    /**
     * Kept parallel to phrases and expectedAnswers: index i in all three lists refers to the same
     * word, and currentIndex selects it.
     */
    public ArrayList<String> phraseTexts = new ArrayList<>();
    public ImageView speakImage;
    public ImageView speakSlowImage;
    public int currentIndex = 0;
    /**
     * These three are static, so they are shared by every instance; onCreate and onPageSelected
     * reset them for each new test and each new page.
     */
    public static String userAnswer;
    public static boolean allWordsUsed;
    public static boolean answerShown;
    /**
     * Set only when the answer to the last phrase is already shown and Next is pressed again; the
     * end of onNextWordPressed then calls close.
     */
    public boolean testFinished = false;
    public static ArrayList<String> expectedAnswers = new ArrayList<>();
    public ProgressBar progressBar;
    public PhraseAdapter phraseAdapter;
    public static ViewPager translationPager;
    public ArrayList<Word> phrases = new ArrayList<>();
    /**
     * Tallied once per phrase, when its answer is first checked; close uses the two counts as pie
     * chart slices.
     */
    public int correctCount = 0;
    public int wrongCount = 0;

    @Override
    public void onAfterInflate() {
        phrases = new ArrayList<>();

        // Collect the words that have an example phrase
        RealmResults<Word> words = WordStore.words;
        // Walks the Realm results with their own iterator and casts each element back to Word.
        OsResults.Iterator iterator = words.new RealmCollectionIterator();
        while (iterator.hasNext()) {
            Word w = (Word) iterator.next();
            // A word qualifies only if neither its example nor its translation is the literal text
            // "null".
            if (!w.getExample().equals("null") && !"null".equals(w.getExampleTranslation())) {
                phrases.add(w);
            }
        }

        // finish() does not return from this method, so the shuffle below still runs on the empty
        // list.
        if (phrases.size() == 0)
            finish();

        // The shuffle gives a random phrase order on each run; every list built later follows this
        // order.
        Collections.shuffle(phrases);
    }

    public void close(@SuppressWarnings("unused") View v) {
        // When nothing was answered there is no chart to show, so the activity just finishes.
        if (correctCount > 0 || wrongCount > 0) {
            chartEntries.clear();
            chartColors.clear();

            // Only non-zero counts get a slice. For example, 3 correct and 0 wrong gives one green
            // slice of 3 and no red slice.
            if (correctCount > 0) {
                chartEntries.add(new PieEntry(correctCount, getLocalizedString(this,
                        R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(Color.parseColor("#2AF598"));
            }

            if (wrongCount > 0) {
                chartEntries.add(new PieEntry(wrongCount, getLocalizedString(this,
                        R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(Color.parseColor("#FE2493"));
            }

            chartLabel = "";
            chartTitle = getLocalizedString(this,
                    R.string.activity_chart_pie_chart_result_text);
            // The chart fields are filled before the chart activity starts, since it opens with
            // whatever they hold.
            startActivity(new Intent(this, PieChartActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_and_reorder_phrase_test);

        new DataManager(this);

        allWordsUsed = false;
        answerShown = false;
        
        // Hide toolbar
        toolbarLayout.setVisibility(View.GONE);

        continueText = findViewById(R.id.txt_continue);

        resultButton = findViewById(R.id.sparkButton_result);
        resultButton.setEnabled(false);
        englishExampleText = findViewById(R.id.txt_englishExample);

        progressBar = findViewById(R.id.progress_completedWords);
        completedWordsText = findViewById(R.id.txt_completedWords);

        // The bar and the counter count phrases from 1, so the first page shows 1 of n rather than
        // 0.
        progressBar.setMax(phrases.size());
        progressBar.setProgress(1);
        completedWordsText.setText("1/" + phrases.size());

        userAnswer = "";
        expectedAnswers = new ArrayList<>();
        phraseTexts = new ArrayList<>();
        for (Word w : phrases) {
            // Decode the HTML twice and strip any remaining tags
            phraseTexts.add(G.formatText(
                    String.valueOf(Html.fromHtml(Html.fromHtml(w.getExample()).toString()))
                            .replaceAll("\\<[^>]*>", "").trim(), false));
            // The expected answer comes from the raw example, not from the cleaned text, and is
            // matched case-insensitively later.
            expectedAnswers.add(G.getAnswerText(w.getExample()));
        }

        phraseAdapter = new PhraseAdapter(phrases, this);
        translationPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        translationPager.setAdapter(phraseAdapter);

        translationPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A new page starts unanswered: the result mark is cleared, the button text
                // resets, and the phrase is spoken again.
                allWordsUsed = false;
                continueText.setText(getLocalizedString(
                        getApplicationContext(),
                        R.string.activity_create_sentence_see_result));
                resultButton.setChecked(false);
                answerShown = false;
                userAnswer = "";

                progressBar.setProgress(position + 1);
                // Landing on the last adapter page marks the last phrase, and paging back clears
                // the flag.
                if (translationPager.getAdapter().getCount() - 1 == position)
                    isLastPhrase = true;
                else
                    isLastPhrase = false;
                currentIndex = position;
                completedWordsText.setText((position + 1) + "/" + phrases.size());
                scheduleDelayedAction(phraseTexts.get(currentIndex));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A single page never fires onPageSelected, so the last-phrase flag must be set here.
        if (phrases.size() == 1)
            isLastPhrase = true;

        // Guarded because get(0) on an empty list would throw when no phrase qualified.
        if (!phraseTexts.isEmpty())
            scheduleDelayedAction(phraseTexts.get(currentIndex));

        speakImage = findViewById(R.id.img_speak);
        speakSlowImage = findViewById(R.id.img_speakSlow);
        speakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleDelayedAction(phraseTexts.get(currentIndex));
            }
        });
        speakSlowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is stored in delayHandler, so each press replaces the previous
                // reference.
                delayHandler = new Handler();
                // The slow button speaks the current phrase through DelayedSpeakRunnable after 400
                // ms, instead of calling scheduleDelayedAction.
                delayHandler.postDelayed(new DelayedSpeakRunnable(phraseTexts.get(currentIndex)), 400);
            }
        });
    }

    public void onNextWordPressed(@SuppressWarnings("unused") View view) {
        if (canProceed) {
            if (allWordsUsed) {
                // This check runs before answerShown can change below, so the press that reveals
                // the last answer does not end the test; only the next press does.
                if (answerShown && isLastPhrase) {
                    testFinished = true;
                    continueText.setText(getLocalizedString(G.context, R.string.btn_end_test));
                }

                if (!answerShown) {
                    // The check uses the same case-insensitive comparison, so "The cat" matches
                    // "the cat".
                    if (userAnswer.toLowerCase().equals(
                            expectedAnswers.get(currentIndex).toLowerCase())) {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.correct);
                        mp.setOnCompletionListener(new PlayerCompletionListener());
                        mp.start();
                        correctCount++;
                        resultButton.setActiveImage(R.drawable.ic_check_mark_green);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                    } else {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong);
                        mp.setOnCompletionListener(new PlayerCompletionListener());
                        mp.start();
                        resultButton.setActiveImage(R.drawable.ic_cross_red);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                        wrongCount++;
                    }

                    // Shows the correct phrase whatever the result, so the learner can compare it
                    // with their order.
                    englishExampleText.setText(phraseTexts.get(currentIndex));
                    englishExampleText.setVisibility(View.VISIBLE);
                    continueText.setText(getLocalizedString(this,
                            R.string.btn_continue_text));
                    answerShown = true;
                } else {
                    // The answer has already been revealed, so this press advances. On the last
                    // phrase it posts the advance and close still runs below.
                    canProceed = false;
                    new Handler().postDelayed(new NextPhraseRunnable(this), 0);
                }
            } else {
                // The answer cannot be checked until every word tile has been placed.
                Toast.makeText(G.context,
                        getLocalizedString(this,
                                R.string.activity_create_sentence_please_use_all_words),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Checked after the branches above, so the same press that sets testFinished opens the
        // results.
        if (testFinished)
            close(null);
    }
}
