/*
 * Runs a hangman-style word game screen. It picks words from a Realm database and shows them one
 * per page in a ViewPager with a flip card. The score, the per-word results and the countdown are
 * kept mostly in static fields, and the helper tasks NextWordTask, FlipCardTask and CountdownTask
 * are each built with this activity. onAfterInflate must fill words before onCreate reads it.
 * onCreate then resets the static game state, wires the skip button and the page listener, and
 * starts a countdown in timed modes. close turns the collected results into pie chart data before
 * leaving.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import data.BookItem;
import data.CategoryIdSource;
import data.Word;
import data.WordStore;

import android.graphics.Color;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import d7.NextWordTask;
import d7.FlipCardTask;
import d7.CountdownTask;

import wordsearch.GridConfig;
import utils.AppConstants;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import com.github.mikephil.charting.data.PieEntry;

import adapters.WordCardAdapter;

public class HangmanGameActivity extends BaseActivity {
    public WebView englishMeaningView;
    public TextView persianMeaningText, wordText;
    /**
     * Static, so it holds the card of the most recently created game screen; onCreate assigns it.
     */
    public static EasyFlipView wordCard;
    public ProgressBar progressBar;
    public TextView completedWordsText, continueText;
    public WordCardAdapter cardAdapter;
    public ViewPager viewPager;
    public int currentIndex = 0;
    public ArrayList<Word> words = new ArrayList<>();
    /**
     * Shared game counters; onCreate resets most of them, but timerProgress and timerSeconds are
     * set only in timed modes and by the skip button.
     */
    public static int wordSpaceCount = 0, wordLength = 0, guessedLetters = 0, timerProgress, timerSeconds, score, pointsPerWord, hintsLeft;
    public int categoryWordCount;
    /**
     * Raw map from word index to WordResult; close counts its values and the skip handler reads
     * the entry at currentIndex.
     */
    public static HashMap wordResults = new HashMap();
    /**
     * The skip handler sets this to true, and while it is true a tap on skip leaves the timer and
     * score untouched.
     */
    public boolean timeUp = false;
    public boolean hasResults = false;
    public static boolean wordSolved, cardFlipped, timerRunning;
    public static TextView letterCounter, scoreView;
    public static LinearLayout skipLayout;
    public static boolean isLastWord;
    /**
     * Stays "0" unless the intent carries a parentCategoryId extra.
     */
    public static String parentCategoryId = "0";
    public Timer timer;
    public static CircularSeekBar timerSeekBar;

    public static KonfettiView confettiView;


    /**
     * Loads the words of the game and shuffles them; closes the page when there are none.
     */
    @Override
    public final void onAfterInflate() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Word> selectedWords = new ArrayList<>();
        if (currentGameId == 0) {
            //Hangman In English

            RealmQuery<Word> query = WordStore.categoryWords(realm, WordStore.categoryIdsOf(LearnEnglishCategoriesActivity.currentCategoryId)).where();
            // Each not() negates only the contains() after it, so the query keeps words that
            // contain none of the four characters.
            query.not();
            query.contains("word", ".");
            query.and();
            query.not();
            query.contains("word", "_");
            query.and();
            query.not();
            query.contains("word", "\u2019");
            query.and();
            query.not();
            query.contains("word", "?");
            RealmResults<Word> results = query.findAll();
            selectedWords = new ArrayList<>(results);
            realm.close();

        } else {
            ArrayList<String> bookLevelIds = new ArrayList<>();
            Intent intent = getIntent();
            // Without this extra, words come from the in-memory WordStore.words list and are not
            // capped at 15.
            if (intent.hasExtra("parentCategoryId")) {
                parentCategoryId = intent.getStringExtra("parentCategoryId");
                bookLevelIds.addAll(CategoryIdSource.getCategoryIds(parentCategoryId));

                List<Word> words;
                if (currentGameId == BookItem.UNTIMED_GAME_TYPE) {
                    RealmResults<Word> results = WordStore.findWordsForUntimedGame(realm, bookLevelIds);
                    words = new ArrayList<>(results);
                } else {
                    RealmResults<Word> results = WordStore.categoryWords(realm, bookLevelIds);
                    // Counts every word of the levels before filtering; onCreate uses it for the
                    // game mode 2 bonus, and it stays 0 in the other branches.
                    categoryWordCount = results.size();
                    RealmQuery<Word> query = results.where();
                    // Keeps lengths strictly between 3 and the larger grid side; with a 10 by 12
                    // grid that is 4 to 11.
                    query.greaterThan("wordLength", 3);
                    query.and();
                    query.lessThan("wordLength", Math.max(GridConfig.rows, GridConfig.cols));
                    query.and();
                    query.not();
                    query.contains("word", ".");
                    query.and();
                    query.not();
                    query.contains("word", "-");
                    query.and();
                    query.not();
                    query.contains("word", "_");
                    query.and();
                    query.not();
                    query.contains("word", "\u2019");
                    query.and();
                    query.not();
                    query.contains("word", "'");
                    query.and();
                    query.not();
                    query.contains("word", "?");
                    query.and();
                    query.not();
                    query.contains("word", "(");
                    query.and();
                    query.not();
                    query.contains("word", ")");
                    RealmResults<Word> filteredResults = query.findAll();
                    words = new ArrayList<>(filteredResults);
                }
                // Shuffled before picking, so the 15 words taken can differ on each run.
                Collections.shuffle(words);
                int i = 0;
                for (Word word : words) {
                    String[] parts = word.getWord().trim().split(" ");
                    // Only letters and spaces, in fewer than four space-separated parts: "give up"
                    // passes with two parts, while "don't" fails on the apostrophe; i counts
                    // accepted words and stops the loop at 15.
                    if (word.getWord().matches("[a-zA-Z ]+") && parts.length < 4) {
                        selectedWords.add(word);
                        i++;
                        if (i >= 15) {
                            break;
                        }
                    }
                }
            } else {
                for (Word word : WordStore.words) {
                    String[] parts = word.getWord().trim().split(" ");
                    // This fallback also allows apostrophes, hyphens and parentheses, unlike the
                    // filter above.
                    if (word.getWord().matches("[a-zA-Z'\\-() ]+") && parts.length < 4) {
                        selectedWords.add(word);
                    }
                }
            }
            realm.close();
        }
        words = new ArrayList<>(selectedWords);
        if (words.size() == 0) {
            finish();
        }
        // The English branch gets its only shuffle here.
        Collections.shuffle(words);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hangman_game);
        // onAfterInflate finished the page when there is no word to play
        if (words.isEmpty()) return;

        // Inherited score fields are reset so that a previous game's values do not carry over.
        scoreBookId = "0";
        scoreValue = 0;
        scoreDialogShown = false;
        doubleBackToExit = true;
        // These statics outlive the activity instance, so each new game must reset them here.
        wordSolved = false;
        wordSpaceCount = 0;
        guessedLetters = 0;
        wordLength = 0;
        cardFlipped = false;
        wordResults = new HashMap();
        timerRunning = false;
        isLastWord = false;
        // Every game starts from 350 points before any mode 2 bonus.
        score = 350;
        pointsPerWord = 0;
        hintsLeft = 0;
        timer = new Timer();
        confettiView = findViewById(R.id.view_konfetti);

        toolbarLayout.setVisibility(View.GONE);
        wordLength = words.get(0).getWord().length();
        skipLayout = findViewById(R.id.linear_skip);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the card was flipped, it is turned back to its front with a 300 ms flip
                // before it slides out.
                if (cardFlipped) {
                    wordCard.setFlipDuration(300);
                    if (wordCard.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE) {
                        wordCard.flipTheView();
                    }
                    YoYo.with(Techniques.SlideOutDown).delay(100).duration(600).playOn(wordCard);
                    cardFlipped = false;
                }
                if (!timeUp) {
                    timerSeconds = 15;
                    timerProgress = 0;
                    letterCounter.setText(timerSeconds + "");
                    timerSeekBar.setProgress(timerProgress);
                    // skipping an unfinished word costs points
                    if (wordResults.get(currentIndex) == WordResult.Incomplete) {
                        // With 15 words, pointsPerWord is min(350 / 15, 20) = 20, so skipping an
                        // unfinished word costs 40 points.
                        score = score - (pointsPerWord * 2);
                    }
                    // The score is clamped at zero, and reaching zero ends the game with the
                    // game-over dialog.
                    if (score <= 0) {
                        score = 0;
                        showTimesUpDialog(getLocalizedString(G.context, R.string.game_over_txt));
                    }
                    scoreView.setText("Score: " + score);
                    timerProgress = 0;
                    timerSeconds = 15;
                    timeUp = true;
                    // The next word is loaded 200 ms later on the main thread, after the timer
                    // reset above.
                    new Handler().postDelayed(new NextWordTask(HangmanGameActivity.this), 200);

                }
                // Progress is saved only for the English game (currentGameId 0), and only when the
                // lesson's state is not already "t-f" or "d-f"; otherwise nothing happens.
                if (currentGameId != 0 || (AppConstants.lessonStates.containsKey(LearnEnglishCategoriesActivity.currentCategoryId + "") && (AppConstants.lessonStates.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("t-f") || AppConstants.lessonStates.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("d-f")))) {

                } else {
                    // Float division before the cast: at currentIndex 4 of 20 words, 5 / 20 * 100
                    // gives 25, stored as "25".
                    int percent = (int) (((float) (currentIndex + 1) / words.size()) * 100);
                    AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId + "", percent + "");
                    {
                        saveCategoryIsLearnedMap(AppConstants.lessonStates);
                    }
                }
            }
        });
        progressBar = findViewById(R.id.progress_completedWords);
        // The maximum is the word count and progress starts at 1, because the first word is
        // already on screen.
        progressBar.setMax(words.size());
        completedWordsText = findViewById(R.id.txt_completedWords);
        completedWordsText.setText("1/" + words.size());
        continueText = findViewById(R.id.txt_continue);
        progressBar.setProgress(1);
        // With a single word the first page is also the last, so the button reads as ending the
        // game.
        if (words.size() == 1) {
            continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
            isLastWord = true;
        }
        cardAdapter = new WordCardAdapter(words, HangmanGameActivity.this);
        viewPager = findViewById(R.id.viewPager_hangman_game);
        viewPager.setAdapter(cardAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String spacedPhrase = "";
                wordSpaceCount = 0;
                guessedLetters = 0;
                spacedPhrase = words.get(currentIndex).getWord().trim().replaceAll("[^a-zA-Z]", "");

                wordSolved = false;
                String phrase = words.get(position).getWord().toLowerCase().trim().replaceAll("[()]", "").replaceAll("-", " ");
                phrase = phrase.replaceAll("\u2019", "\\'");
                phrase = phrase.replaceAll(" ", "");
                wordLength = phrase.length();

                for (int i = 0; i < phrase.length(); i++) {
                    if (String.valueOf(phrase.charAt(i)).equals(" ")) {
                        wordSpaceCount++;
                    }
                }

                progressBar.setProgress(position + 1);
                completedWordsText.setText((position + 1) + "/" + words.size());
                // The last page is the one whose position equals the adapter count minus one.
                if ((viewPager.getAdapter().getCount() - 1) == position) {
                    isLastWord = true;
                    continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
                }
                // currentIndex follows the page only after the counters above have been reset.
                currentIndex = position;
                // The card flip is delayed 800 ms so it comes after the page change.
                new Handler().postDelayed(new FlipCardTask(HangmanGameActivity.this), 800);
                // Every new word gets three hints again.
                hintsLeft = 3;
                if (currentGameId == 0 || currentGameId == BookItem.UNTIMED_GAME_TYPE) {
                    skipLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        wordText = findViewById(R.id.txt_word);
        englishMeaningView = findViewById(R.id.web_englishMeaning);
        persianMeaningText = findViewById(R.id.txt_persianMeaning);
        wordCard = findViewById(R.id.easyFlip_wordCard);
        // A zero delay still queues the task, so it runs after the rest of onCreate has finished
        // on the main thread.
        new Handler().postDelayed(new FlipCardTask(HangmanGameActivity.this), 0);

        // Counts spaces in the first word: "give up" gives 1.
        String spacedPhrase = words.get(0).getWord().trim();
        for (int i = 0; i < spacedPhrase.length(); i++) {
            if (String.valueOf(spacedPhrase.charAt(i)).equals(" ")) {
                wordSpaceCount++;
            }
        }
        if (words.size() == 1) {
            continueText.setText(getLocalizedString(G.context, R.string.btn_end_Game));
        }

        // Mode 2 adds half the unfiltered category size: 40 words give +20, for 370 points.
        if (gameMode == 2) {
            int bonus = categoryWordCount / 2;
            score += bonus;
        }
        // Integer division capped at 20: 350 / 30 words gives 11, while 370 / 15 gives 24 and is
        // capped to 20.
        pointsPerWord = Math.min((score / words.size()), 20);
        String wordTxt = words.get(0).getWord().trim().replaceAll("[^a-zA-Z]", "");
        hintsLeft = 3;
        RelativeLayout timerLayout = findViewById(R.id.relative_timer);
        letterCounter = findViewById(R.id.txt_letterCounter);
        scoreView = findViewById(R.id.txt_score);
        timerSeekBar = findViewById(R.id.seekBar_timer);
        scoreView.setText("Score: " + score);
        LinearLayout linearScore = findViewById(R.id.linear_score);
        // The English and untimed games hide the score and skip button and run no countdown.
        if (currentGameId == 0 || currentGameId == BookItem.UNTIMED_GAME_TYPE) {
            linearScore.setVisibility(View.GONE);
            skipLayout.setVisibility(View.INVISIBLE);
        } else {

            timerSeconds = 15;
            timerProgress = 0;
            letterCounter.setText(timerSeconds + "");
            // CountdownTask runs every 10 ms from now on, on the Timer's own background thread.
            timer.schedule(new CountdownTask(HangmanGameActivity.this), 0, 10);
        }
        // Only the English game records the reviewed book.
        if (currentGameId == 0) {
            saveReviewedBook();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops further countdown ticks once the page is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void close(View view) {
        // Only game mode 1 shows a result chart; in other modes the page simply closes.
        if (gameMode == 1) {
            // builds the pie chart data from the results of this game
            chartEntries.clear();
            chartColors.clear();
            // Each entry is counted by its WordResult, and hasResults becomes true once any entry
            // matches.
            int correct = 0, wrong = 0, incomplete = 0;
            Set set = wordResults.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                switch ((WordResult) entry.getValue()) {
                    case Correct:
                        correct++;
                        hasResults = true;
                        break;
                    case Wrong:
                        wrong++;
                        hasResults = true;
                        break;
                    case Incomplete:
                        incomplete++;
                        hasResults = true;
                        break;
                }
            }
            // A slice is added only for a non-zero count, with its colour added alongside, so
            // chartEntries and chartColors keep the same length and order.
            if (correct > 0) {
                chartEntries.add(new PieEntry(correct, getLocalizedString(HangmanGameActivity.this, R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(Color.parseColor("#2AF598"));
            }
            if (wrong > 0) {
                chartEntries.add(new PieEntry(wrong, getLocalizedString(HangmanGameActivity.this, R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(Color.parseColor("#FE2493"));
            }
            if (incomplete > 0) {
                chartEntries.add(new PieEntry(incomplete, getLocalizedString(HangmanGameActivity.this, R.string.activity_chart_pie_chart_label_incomplete)));
                chartColors.add(Color.parseColor("#ff8400"));
            }
            // The chart page opens only when some word has a recorded result; otherwise the page
            // just closes.
            if (hasResults) {
                chartLabel = "";
                chartTitle = getLocalizedString(HangmanGameActivity.this, R.string.activity_chart_pie_chart_game_result_text);
                startActivity(new Intent(HangmanGameActivity.this, PieChartActivity.class));
                finish();
            }
        }
        finish();
    }


    /**
     * Outcome stored per word index in wordResults and tallied by close.
     */
    public enum WordResult {
        Correct,
        Wrong,
        Incomplete
    }


    /**
     * Opens the review page for the word now on screen, passing its id as a string extra named
     * "wordId".
     */
    public void goToWordReview(View view) {
        Intent intent = new Intent(this, WordReviewActivity.class);
        intent.putExtra("wordId", words.get(currentIndex).getId() + "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
