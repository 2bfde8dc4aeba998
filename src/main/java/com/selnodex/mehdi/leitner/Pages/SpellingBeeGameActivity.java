/*
 * Runs a spelling game: it loads and shuffles a filtered word list from Realm, shows one word per
 * ViewPager page, and lets the player fill that word's letter boxes by tapping on-screen keys
 * whose tags are letters. onAfterInflate fills words, and onCreate builds the pager, the keyboard
 * and a 10 ms repeating timer. The page listener and keyPressed keep currentIndex,
 * remainingLetters and the score in step with the page on screen. Each correct key fills the first
 * empty box, resets the countdown fields and refreshes the keys through prepareLetters. Filling a
 * word's last box moves to the next page after one second.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import data.BookItem;
import data.CategoryIdSource;
import data.Word;
import data.WordStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.Connectivity.R;

import d7.FadeInUpdateListener;
import d7.NextPageRunnable;
import d7.SoundRunnable;
import d7.TimerTickTask;

import utils.AppConstants;
import wordsearch.GridConfig;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import z6.WordPagerAdapter;

public class SpellingBeeGameActivity extends BaseActivity {
    public TextView scoreText, letterCounterText, completedWordsText;
    public ViewPager viewPager;
    public CircularSeekBar timerSeekBar;
    public RelativeLayout timerLayout;
    public ProgressBar completedProgress;
    /**
     * Index of the page on screen; it also selects the word in words and the box list in
     * letterBoxes, so both must follow page order.
     */
    public int currentIndex = 0;
    /**
     * Shuffled once at the end of onAfterInflate and handed to the pager adapter, so page
     * positions index it directly.
     */
    public ArrayList<Word> words = new ArrayList<>();
    public Timer gameTimer;
    public LinearLayout keyboardLayout;
    public WordPagerAdapter pagerAdapter;
    /**
     * Static, so it outlives one activity; onCreate replaces it with an empty map before the pager
     * is set up. keyPressed compares box i with character i of the word (parentheses removed), so
     * a list must not hold more boxes than the word has characters.
     */
    public static HashMap<Integer, List<TextView>> letterBoxes = new HashMap<>();
    /**
     * Letters and apostrophes of the current word not yet typed, lowercased; a correct key removes
     * its first match, and prepareLetters takes the first remaining character as currentLetter.
     */
    public String remainingLetters = "";
    public ValueAnimator pendingAnimator, fadeInAnimator;
    /**
     * secondsLeft and timerProgress go back to 12 and 0 on every correct letter and in onCreate;
     * letterIndex is the character position where keyPressed stopped, which decides whether the
     * word is complete.
     */
    public int timerProgress = 0, secondsLeft = 12, letterIndex = 0;
    /**
     * Filled in onCreate with a to z plus an apostrophe, 27 entries, each also the tag of one
     * keyboard key.
     */
    public ArrayList<String> alphabet = new ArrayList<>();
    public HashSet<String> remainingLetterSet = new HashSet<>();
    public HashSet<Character> hiddenKeys = new HashSet<>();
    /**
     * categoryWordCount keeps 1000 unless the category query sets it. score starts at 200 before any
     * bonus.
     */
    public int categoryWordCount = 1000, score = 200, completionBonus = 0, scoreStep = 0;
    /**
     * parentCategory keeps "0" unless the intent carries a parentCategoryId extra.
     */
    public String parentCategory = "0", currentLetter;
    public KonfettiView konfettiView;
    /**
     * Becomes true once the pager selects its final page.
     */
    public boolean onLastPage = false;

    /**
     * Builds words from one of three sources: game id 0 takes the current lesson category; a
     * parentCategoryId extra takes that category's subcategories, capped at 15 words; otherwise
     * the in-memory WordStore.words list is filtered. If nothing survives the filters the activity
     * finishes, and onCreate returns early on the empty list.
     */
    @Override
    public final void onAfterInflate() {
        //get words
        ArrayList<Word> wordList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        if (BaseActivity.currentGameId == 0) {
            RealmQuery query = WordStore.categoryWords(realm, WordStore.categoryIdsOf(LearnEnglishCategoriesActivity.currentCategoryId)).where();
            // The chained not/contains/and calls form one AND of negated conditions, so a word is
            // kept only if it contains none of '.', '_', '’' or '?'.
            query.not();
            query.contains("word", ".");
            query.and(); query.not(); query.contains("word", "_");
            query.and(); query.not(); query.contains("word", "’");
            query.and();
            query.not();
            query.contains("word", "?");
            wordList.addAll(query.findAll());
            realm.close();
        } else {
            Intent intent = getIntent();
            if (intent.hasExtra("parentCategoryId")) {
                parentCategory = intent.getStringExtra("parentCategoryId");
                ArrayList<String> subCategories = new ArrayList<>();
                subCategories.addAll(CategoryIdSource.getCategoryIds(parentCategory));
                List<Word> tempWords;
                // Untimed games take their words from findWordsForUntimedGame, with none of the
                // length or character filters below.
                if (BaseActivity.currentGameId == BookItem.UNTIMED_GAME_TYPE) {
                    tempWords = new ArrayList<>(WordStore.findWordsForUntimedGame(realm, subCategories));
                } else {
                    RealmResults results = WordStore.categoryWords(realm, subCategories);
                    // This counts every word in the subcategories before the length and character
                    // filters.
                    categoryWordCount = results.size();
                    // Keeps words longer than 3 and shorter than the larger grid side, e.g. with
                    // 10 rows and 12 columns lengths 4 to 11, and drops any word holding the
                    // listed punctuation.
                    RealmQuery query = results.where();
                    query.greaterThan("wordLength", 3);
                    query.and();
                    query.lessThan("wordLength", Math.max(GridConfig.rows, GridConfig.cols));
                    query.and(); query.not(); query.contains("word", ".");
                    query.and(); query.not(); query.contains("word", "-");
                    query.and(); query.not(); query.contains("word", "_");
                    query.and(); query.not(); query.contains("word", "’");
                    query.and(); query.not(); query.contains("word", "'");
                    query.and(); query.not(); query.contains("word", "?");
                    query.and(); query.not(); query.contains("word", "(");
                    query.and();
                    query.not();
                    query.contains("word", ")");
                    tempWords = new ArrayList<>(query.findAll());
                }
                // Shuffling before the cap makes the 15 chosen words a random sample rather than
                // the first matches in query order.
                Collections.shuffle(tempWords);
                int wordsCount = 0;
                for (Word temp : tempWords) {
                    // Splitting on single spaces counts the parts of a phrase; only plain letter
                    // phrases of at most three parts pass, e.g. "ice cream" (2 parts) is kept,
                    // "once in a while" (4) is dropped, and "x-ray" fails for its hyphen.
                    String[] parts = temp.getWord().trim().split(" ");
                    if (temp.getWord().matches("[a-zA-Z ]+") && parts.length < 4) {
                        wordList.add(temp);
                        wordsCount++;
                        if (wordsCount >= 15) break;
                    }
                }
            } else {
                // Without a category extra, all in-memory words are scanned with no count cap;
                // this filter also lets apostrophes, hyphens and parentheses through.
                for (Word w : WordStore.words) {
                    String[] parts = w.getWord().trim().split(" ");
                    if (w.getWord().matches("[a-zA-Z'\\-() ]+") && parts.length < 4)
                        wordList.add(w);
                }
            }
            realm.close();
        }
        words = new ArrayList<>(wordList);
        // finish only schedules closing; the shuffle below still runs and does nothing on an empty
        // list.
        if (words.size() == 0) {
            finish();
        }
        Collections.shuffle(words);
    }

    public void close(final View view) {
        finish();
    }

    /**
     * Shows every key in a shuffled order and fades it from its current alpha to fully opaque over
     * 400 ms, then resets hiddenKeys and remainingLetterSet and sets currentLetter to the next
     * letter to type. Each alphabet entry must match a key tag inside keyboardLayout, because the
     * lookup result is used without a null check; keyboardLayout must therefore be assigned before
     * the first call.
     */
    public final void prepareLetters() {
        //animate showing letters in alphabetic letters
        Collections.shuffle(alphabet);
        for (String letter : alphabet) {
            View shownLetter;
            keyboardLayout.findViewWithTag("" + letter);
            shownLetter = keyboardLayout.findViewWithTag("" + letter);
            shownLetter.setVisibility(View.VISIBLE);
            float initialChildAlpha = shownLetter.getAlpha();
            if (pendingAnimator != null)
                pendingAnimator.cancel();
            fadeInAnimator = ValueAnimator.ofFloat(initialChildAlpha, 1f);
            fadeInAnimator.setDuration(400);
            fadeInAnimator.setStartDelay(0);
            fadeInAnimator.addUpdateListener(new FadeInUpdateListener(shownLetter));
            fadeInAnimator.start();
        }
        hiddenKeys = new HashSet<>();
        remainingLetterSet = new HashSet<>(alphabet);

        // When remainingLetters is empty, as after a word's last letter, currentLetter keeps its
        // previous value.
        if (remainingLetters.length() > 0) {
            currentLetter = ("" + remainingLetters.charAt(0)).toLowerCase();
        }
        // remainingLetterSet ends as every keyboard letter except the one to type next.
        remainingLetterSet.remove(currentLetter);
    }

    /**
     * Handles one key tap. It walks the current word's boxes, skips filled boxes and spaces, and
     * compares the key with the character at the first empty box. A match fills that box, adds
     * scoreStep, resets the countdown and refreshes the keys; a mismatch costs 10 points. When the
     * filled box holds the word's last character, it records lesson progress, adds completionBonus
     * and schedules the next page.
     */
    public void keyPressed(final View keyView) {
        //check letters
        String pressedKeyString = ("" + keyView.getTag()).toLowerCase().trim();
        // Parentheses are removed so boxes line up with the remaining characters; case and
        // surrounding spaces are ignored in the comparison.
        String fullWord = words.get(currentIndex).getWord().toLowerCase().trim().replaceAll("[()]", "");
        List<TextView> currentGroupLetters = letterBoxes.get(currentIndex);
        // Reset on every tap so the loop counts positions from the start of the word.
        letterIndex = 0;

        // only the first empty box is checked; stays true when no empty box is left
        boolean found = true;
        for (TextView box : currentGroupLetters) {
            String currentLetterString = "" + fullWord.charAt(letterIndex);
            // Spaces never need a key, so their positions are passed over like filled boxes.
            if (!box.getText().toString().equals("") || currentLetterString.equals(" ")) {
                letterIndex++;
                continue;
            }
            currentLetter = ("" + currentLetterString.charAt(0)).toLowerCase();
            if (!pressedKeyString.equals(currentLetterString.toLowerCase().trim())) {
                found = false;
                break;
            }
            box.setText(pressedKeyString);
            YoYo.with(Techniques.StandUp)
                    .duration(1200).playOn(box);
            new Handler().postDelayed(new SoundRunnable(R.raw.correct, 0.4f), 0);
            secondsLeft = 12;
            timerProgress = 0;
            score += scoreStep;
            scoreText.setText("Score: " + score);
            letterCounterText.setText("" + secondsLeft);
            timerSeekBar.setProgress(timerProgress);
            // replaceFirst takes a regex, and letters and the apostrophe match themselves, so only
            // the first occurrence is removed, e.g. "pple" after typing 'p' becomes "ple".
            remainingLetters = remainingLetters.replaceFirst(currentLetterString, "").trim();
            // Called after remainingLetters shrinks so currentLetter moves to the next letter.
            prepareLetters();
            break;
        }

        // Only a mismatch at the first empty box lands here; a tap with every box already filled
        // changes nothing.
        if (!found) {
            score -= 10;
            scoreText.setText("Score: " + score);
            // The raw tag's first character is used, not the lowercased string, to match the
            // Character entries of hiddenKeys.
            char pressedKey = keyView.getTag().toString().charAt(0);
            if (hiddenKeys.contains(pressedKey)) {
                keyView.setVisibility(View.INVISIBLE);
            }
            // The wobble and wrong sound play only for keys still visible after the check above.
            if (keyView.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.Wobble)
                        .duration(100).repeat(1).playOn(keyView);
                new Handler().postDelayed(new SoundRunnable(R.raw.wrong, 0.4f), 0);
            }
        }

        // letterIndex still points at the box just filled, because the loop breaks before
        // advancing, so this holds only when that box is the word's last character, e.g. "cat"
        // completes when 't' fills position 2 = 3 - 1. A tap after every box is filled leaves
        // letterIndex at the box count, so completion does not repeat.
        if (letterIndex == fullWord.length() - 1 && found) {
            // For lesson play (game id 0), progress is stored unless the category state is already
            // "t-f" or "d-f"; the value is the percent of words done, e.g. finishing index 4 of 10
            // words saves "50".
            if (BaseActivity.currentGameId == 0 && !(AppConstants.lessonStates.containsKey("" + LearnEnglishCategoriesActivity.currentCategoryId)
                    && (AppConstants.lessonStates.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("t-f") || AppConstants.lessonStates.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("d-f")))) {
                AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "" + (int) ((((float) (currentIndex + 1) / words.size()) * 100f)));
                BaseActivity.saveCategoryIsLearnedMap(AppConstants.lessonStates);
            }

            new Handler().postDelayed(new SoundRunnable(R.raw.test_success, 1.0f), 0);
            new Handler().postDelayed(new NextPageRunnable(this), 1000);
            score += completionBonus;
            scoreText.setText("Score: " + score);
            // After the last word the timer is cancelled and hidden, so its task stops running for
            // this game.
            if (currentIndex == words.size() - 1) {
                gameTimer.cancel();
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the game once the layout is inflated. It clears shared score state, builds the
     * alphabet, computes the starting score and bonus, attaches the pager and its page listener,
     * prepares the first word directly and starts the timer. Score and timer views are hidden for
     * lesson (id 0) and untimed games, but the timer task is still scheduled.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //initial setup
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_bee_game);
        // onAfterInflate finished the page when there is no word to play
        if (words.isEmpty()) return;
        // reset shared state kept in BaseActivity
        scoreBookId = "0";
        scoreValue = 0;
        scoreDialogShown = false;
        doubleBackToExit = true;

        konfettiView = findViewById(R.id.view_konfetti);
        toolbarLayout.setVisibility(View.GONE);

        // letterBoxes is static, so boxes from a previous game are dropped here, before the pager
        // is set up.
        letterBoxes = new HashMap<>();
        for (char c = 'a'; c <= 'z'; c++) {
            alphabet.add("" + c);
        }
        // The apostrophe key lets words such as "don't" be spelled; remainingLetters keeps
        // apostrophes for the same reason.
        alphabet.add("'");

        timerSeekBar = findViewById(R.id.seekBar_timer);
        timerLayout = findViewById(R.id.relative_timer);

        gameTimer = new Timer();
        if (BaseActivity.gameMode == 2) {
            // With the default categoryWordCount of 1000 this adds 500. With 300 category words it adds
            // 150.
            score += categoryWordCount / 2;
        }
        // Integer division capped at 20: a score of 200 over 15 words gives 13, while mode 2 with
        // the default count (700 over 15) gives 20. The early return guarantees words is
        // non-empty, so this never divides by zero.
        completionBonus = Math.min(score / words.size(), 20);
        completedProgress = findViewById(R.id.progress_completedWords);
        completedProgress.setMax(words.size());
        completedWordsText = findViewById(R.id.txt_completedWords);
        // Progress starts at 1 to match the currentIndex + 1 shown by the page listener.
        completedProgress.setProgress(1);
        completedWordsText.setText("1 /" + words.size() + "");
        pagerAdapter = new WordPagerAdapter(words, this);
        viewPager = findViewById(R.id.viewPager_spelling_bee_game);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change moves currentIndex and rebuilds remainingLetters from the new
                // word, keeping only letters and apostrophes, e.g. "Ice-Cream" becomes "icecream".
                currentIndex = position;
                remainingLetters = words.get(position).getWord().trim().replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
                prepareLetters();
                String s = words.get(position).getWord();
                for (int a = 0; a < s.length(); a++) {
                    if (String.valueOf(s.charAt(a)).equals(" ")) {
                    }
                }
                completedProgress.setProgress(currentIndex + 1);
                completedWordsText.setText(currentIndex + 1 + "/" + words.size());
                // scoreStep is set back to 2 for every newly selected word.
                scoreStep = 2;
                BaseActivity.scheduleDelayedAction(words.get(currentIndex).getWord());
                if (viewPager.getAdapter().getCount() - 1 == position) {
                    onLastPage = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // keyboardLayout must be found before prepareLetters runs below, since that method looks
        // up keys inside it.
        keyboardLayout = findViewById(R.id.qwerty_keyboard);
        // The first word is prepared here directly, not through the page listener, using the same
        // letter filter.
        remainingLetters = words.get(0).getWord().trim().replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
        letterCounterText = findViewById(R.id.txt_letterCounter);
        scoreStep = 2;
        scoreText = findViewById(R.id.txt_score);
        scoreText.setText("Score: " + score);
        prepareLetters();
        secondsLeft = 12;
        timerProgress = 0;
        letterCounterText.setText(secondsLeft + "");
        // Runs the tick task at once and then every 10 ms until the timer is cancelled, on the
        // last word or in onDestroy.
        gameTimer.schedule(new TimerTickTask(this), 0, 10);
        BaseActivity.scheduleDelayedAction(words.get(0).getWord());
        if (BaseActivity.currentGameId == 0 || BaseActivity.currentGameId == BookItem.UNTIMED_GAME_TYPE) {
            scoreText.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
        }

        if (BaseActivity.currentGameId == 0) {
            BaseActivity.saveReviewedBook();
        }
    }

    /**
     * Cancelling and clearing the timer stops its ticks once the activity is gone; the null check
     * covers a destroy after the early return in onCreate, when no timer was created.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
    }

    /**
     * Reruns scheduleDelayedAction with the current page's word, as each page change does.
     */
    public void speak(final View view) {
        BaseActivity.scheduleDelayedAction(words.get(currentIndex).getWord());
    }

}
