/*
 * Builds and runs a timed word-search puzzle. onCreate sets the starting score and picks a random
 * square grid of 6 to 10 cells a side. A background thread then loads Realm words, either from the
 * categories named by the intent or from words at Leitner levels 0 to 7, and passes them to
 * generatePuzzleFromList. That method scatters the letters of a random secret word over the grid
 * and calls placeWord for each candidate, trying up to 99 shuffled orders. Back on the main
 * thread, empty cells get random letters, each placed word gets a pill in the flow layout, and a
 * 10 ms countdown task starts on the static Timer, which onDestroy cancels. State is kept in
 * static fields that onCreate resets or reassigns, though wordIds is only added to and the three
 * bonuses change only for pill modes 2 and 4.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import data.BookItem;
import data.CategoryIdSource;
import data.PlacedWord;
import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.G;

import d7.WordSearchCountdownTask;
import d7.PillClickListener;
import d7.WordSearchedListener;

import wordsearch.GridConfig;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import org.apmem.tools.layouts.FlowLayout;

public class WordSearchActivity extends BaseActivity {
    public static String categoryId;
    public static GridConfig.PuzzleGrid puzzle;
    public static CardView gridCard;
    public static KonfettiView konfettiView;
    public static int score;
    public static TextView scoreText;
    public static int maxSeconds;
    public static int blinkInterval;
    public static int blinkIntervalShort;
    public static ArrayList foundWords = new ArrayList();
    public static boolean isChallengeMode;
    /**
     * Maps each placed word, in lower case, to the pill TextView built for it.
     */
    public static HashMap wordViews = new HashMap();
    /**
     * Maps lower-case candidate words to their Word ids. generatePuzzleFromList fills it and the
     * pill loop reads it. Nothing here clears it, so entries from earlier launches remain, and a
     * later put for the same word replaces the id.
     */
    public static HashMap wordIds = new HashMap();

    /**
     * These three are set by the pill mode in onCreate. In any other mode they keep whatever these
     * static fields last held, which starts as 0, 1 and 0.
     */
    public static int baseBonus = 0;
    public static float scoreMultiplier = 1F;
    public static int levelBonus = 0;


    public ProgressBar loadingBar;
    public FlowLayout wordsContainer;
    public LayoutInflater inflater;
    private static final List<Word> wordPool = new ArrayList<>();
    public CircularSeekBar timerSeekBar;
    /**
     * The timer is static so onDestroy can cancel the one the countdown task runs on. onCreate
     * replaces it with a new Timer each launch.
     */
    public static Timer timer;
    /**
     * Both are reset when the puzzle is shown, and secondsLeft is also written to
     * letterCounterText as the starting count.
     */
    public int elapsed = 0;
    public int secondsLeft;
    public TextView letterCounterText;


    public void close(View view) {
        finish();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_search);


        //regular
         isChallengeMode = false;
         // The base score before grid-size and mode bonuses are added.
         WordSearchActivity.score = 100;

        scoreBookId = "0";
        scoreValue = 0;
        scoreDialogShown = false;
        doubleBackToExit = true;

        //hide toolbar
        toolbarLayout.setVisibility(View.GONE);

        // Pill mode 2 gives a 1.2 multiplier, 100 bonus points and 15 extra seconds. Mode 4 gives
        // no score bonus and 5 extra seconds.
        int reviewType = wordSearchPillMode - 1;
        switch (reviewType) {
            case 1:
                scoreMultiplier = 1.2F;
                baseBonus = 100;
                levelBonus = 15;
                break;
            case 3:
                scoreMultiplier = 1F;
                baseBonus = 0;
                levelBonus = 5;
                break;
        }



        // foundWords and wordViews start empty each launch; wordIds does not.
        WordSearchActivity.foundWords = new ArrayList();
        WordSearchActivity.wordViews = new HashMap();
        WordSearchActivity.categoryId = "0";

        //reset timer
        timer = new Timer();

        TextView txtSecret = findViewById(R.id.txt_secret);
        LinearLayout linearCongratulations = findViewById(R.id.linear_congratulations);
        gridCard = findViewById(R.id.card_grid);

        loadingBar = findViewById(R.id.progress_loadData);
        wordsContainer = findViewById(R.id.flowLayout_words);
        inflater = LayoutInflater.from(this);

        // nextInt(5) returns 0 to 4, so the grid side is 6 to 10.
        int gridSize = new Random().nextInt(5) + 6;

        // Each cell of side above 6 adds 40 points. Then score += multiplier * score adds a float
        // and truncates back to int. In mode 2 with side 8: 100 + 100 + 80 = 280, and 280 + 336 =
        // 616.
        score = score + baseBonus + (gridSize - 6) * 40;
        score += scoreMultiplier * score;

        scoreText = findViewById(R.id.txt_score);
        scoreText.setText("Score: " + score);

        // puzzle settings
        GridConfig.rows = gridSize;
        GridConfig.cols = gridSize;
        GridConfig.maxWords = 20;

        // placeWord and the secret-word spread both index cells 0 to cellCount - 1, mapping each
        // to a row and column through cols.
        GridConfig.cellCount = GridConfig.rows * GridConfig.cols;
        puzzle = null;

        konfettiView = findViewById(R.id.view_konfetti);

        // Build the puzzle off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread opens its own Realm instance. The Word objects it returns are read
                // during puzzle generation, so the instance is closed only after that.
                Realm realmLocal = Realm.getDefaultInstance();

                ArrayList<Word> gameWords = new ArrayList<>();

                //Selectedwords
                Intent intent = getIntent();
                // Category words are capped at 15 and must be at least two letters. Leitner words
                // have no cap here beyond the query limit.
                if (intent.hasExtra("parentCategoryId")) {
                    categoryId = intent.getStringExtra("parentCategoryId");
                    ArrayList<String> catIds = new ArrayList<>();
                    catIds.addAll(CategoryIdSource.getCategoryIds(categoryId));

                    List<Word> rawWordList;



                    if (currentGameId == BookItem.UNTIMED_GAME_TYPE) {
                        rawWordList = new ArrayList<>(WordStore.findWordsForUntimedGame(realmLocal, catIds));
                    } else {
                        rawWordList = new ArrayList<>(WordStore.categoryWords(realmLocal, catIds));
                    }

                    Collections.shuffle(rawWordList);

                    int wordCount = 0;
                    for (final Word word : rawWordList) {
                        String englishLetters = word.getWord();
                        if (englishLetters.matches("[a-zA-Z]+") && englishLetters.length()>1) {

                            gameWords.add(word);
                            wordCount++;
                            if (wordCount >= 15) break;
                        }
                    }
                } else {
                    // The two comparisons keep levels 0 to 7.
                    RealmQuery<Word> leitnerQuery = realmLocal.where(Word.class);
                    leitnerQuery.limit(G.wordQueryLimit);
                    leitnerQuery.greaterThan("leitnerLevel", -1);
                    leitnerQuery.lessThan("leitnerLevel", 8);
                    RealmResults<Word> leitnerWords = leitnerQuery.findAll();
                    for (final Word item : leitnerWords) {
                        String englishLetters = item.getWord();
                        if (englishLetters.matches("[a-zA-Z]+")) {
                            gameWords.add(item);
                        }
                    }
                }
                Collections.shuffle(gameWords);

                // Keys keep the word's original case, and a duplicate word keeps the last id.
                // placeWord receives the id only when the lower-case candidate matches a key;
                // otherwise it receives 0.
                HashMap<String, Integer> idsByWord = new HashMap<>();
                for (final Word word : gameWords) {
                    idsByWord.put(word.getWord(), word.getId());
                }

                // Generate puzzle
                final GridConfig.PuzzleGrid generated = generatePuzzleFromList(gameWords, GridConfig.rows, GridConfig.cols, GridConfig.maxWords, idsByWord);
                realmLocal.close();

                // The puzzle is stored before the UI runnable is posted, so the runnable reads the
                // finished grid.
                puzzle = generated;

                // Update UI on main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page may be gone (its timer with it), or no word could be placed.
                        if (isDestroyed() || puzzle.placedWords.isEmpty()) { finish(); return; }
                        //set blink interval
                        blinkInterval = 1000 / puzzle.placedWords.size() / 5;
                        blinkIntervalShort = 1000 / puzzle.placedWords.size() / 10;

                        //set max seconds to finish: number of placed words + 15
                        maxSeconds = puzzle.placedWords.size() + 15;


                        // letters.length is the row count. With 8 rows in mode 2: 40 / 2 + 10 + 15
                        // = 45.
                        secondsLeft = ((puzzle.letters.length * 5) / 2) + 10 + levelBonus;
                        elapsed = 0;
                        letterCounterText.setText(String.valueOf(secondsLeft) + "");
                        // The task is scheduled with no delay and runs every 10 ms. A Timer
                        // already cancelled by onDestroy would throw on schedule, which is why the
                        // isDestroyed check above comes first.
                        timer.schedule(new WordSearchCountdownTask(WordSearchActivity.this), 0, 10);


                        WordSearchView gridView = findViewById(R.id.wordsGrid);


                        // The text shrinks as the grid grows: side 6 gives 52 and side 10 gives
                        // 40.
                        gridView.setGridTextSize(70 - (3 * Math.max(GridConfig.rows, GridConfig.cols)));

                        //flowlayout
                        ArrayList<PlacedWord> flowWordList = puzzle.placedWords;
                        Realm realm = Realm.getDefaultInstance();

                        for (final PlacedWord placedWord : flowWordList) {
                            String english = placedWord.word;

                            // Placed words are lower case, matching the keys written by
                            // generatePuzzleFromList. The cast unboxes the stored Integer.
                            int wordId = (int) wordIds.get(english);
                            RealmQuery<Word> query = realm.where(Word.class);
                            query.equalTo("id", wordId);
                            final Word word = query.findFirst();

                            // The pill is inflated without a parent, so its layout params, margins
                            // and padding are set by hand before it is added.
                            TextView pill = (TextView) inflater.inflate(R.layout.mix_and_match_pill, null, false);
                            pill.setOnClickListener(new PillClickListener(WordSearchActivity.this, word));
                            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(10, 15, 10, 15);
                            pill.setPadding(20, 10, 20, 10);
                            pill.setLayoutParams(lp);
                            // Mode 2 shows the meaning, so the player hunts for the matching word.
                            // Mode 4 shows the word itself, and other modes show an empty pill.
                            int pillType = wordSearchPillMode - 1;
                            switch (pillType) {
                                case 1:
                                    pill.setText(word.getMeaning());
                                    break;
                                case 3:
                                    pill.setText(word.getWord());
                                    break;
                                default:
                                    pill.setText("");
                            }


                            wordViews.put(english, pill);
                            wordsContainer.addView(pill);
                        }
                        realm.close();

                        // UI
                        loadingBar.setVisibility(View.GONE);

                        gridView.setVisibility(View.VISIBLE);
                        gridCard.setVisibility(View.VISIBLE);

                        // Empty cells still hold char 0. Appending "" and trimming turns that into
                        // an empty string, because trim drops every char up to a space.
                        char[][] shownLetters = new char[GridConfig.rows][GridConfig.cols];
                        for (int col = 0; col < GridConfig.cols; col++) {
                            for (int row = 0; row < GridConfig.rows; row++) {
                                String cell = (puzzle.letters[row][col] + "").trim();
                                if( cell.equals("") || cell.equals(null)) {
                                    // nextInt(26) + 'a' picks a letter from a to z.
                                    shownLetters[row][col] = (char)(new Random().nextInt(26) + 'a');
                                }
                                else {
                                    // Secret-word letters were stored upper case; lowering them
                                    // makes every shown letter lower case.
                                    shownLetters[row][col] = Character.toLowerCase(puzzle.letters[row][col]);
                                }
                            }
                        }
                        // puzzle.letters is replaced so later readers of the static puzzle see the
                        // letters as displayed.
                        puzzle.letters = shownLetters;
                        gridView.setLetters(shownLetters);


                        PlacedWord[] placedArray = new PlacedWord[puzzle.placedWords.size()];
                        int counter = 0;
                        for (final PlacedWord placedWord : puzzle.placedWords) {
                            placedArray[counter++] = placedWord;
                        }
                        gridView.setWords(placedArray);
                        gridView.setOnWordSearchedListener(new WordSearchedListener(WordSearchActivity.this));

                    }
                });
            }
        }).start();

        //timer


        timerSeekBar = findViewById(R.id.seekBar_timer);
        // The runnable posted by the thread cannot run until onCreate returns on the main thread.
        // So letterCounterText, assigned here after the thread starts, is set before the runnable
        // uses it.
        letterCounterText = findViewById(R.id.txt_letterCounter);

        //score
        LinearLayout scoreLinear = findViewById(R.id.linear_score);
        // The untimed game hides the score and sets challenge mode after the thread starts, which
        // is still before the runnable runs.
        if (currentGameId == BookItem.UNTIMED_GAME_TYPE) {
            isChallengeMode = true;
            scoreLinear.setVisibility(View.GONE);
        }

    }


    /**
     * Lower-cases the words and keeps those made only of a to z, recording their ids in wordIds.
     * Each attempt builds a fresh grid. Each placeWord call adds at most one PlacedWord per
     * candidate. So with 15 or fewer candidates, as the category path gives, the early return
     * needing 20 words never fires, and the grid from the 99th attempt is returned.
     */
    private static GridConfig.PuzzleGrid generatePuzzleFromList(ArrayList<Word> words, int rows, int cols, int maxWords, HashMap<String, Integer> idsByWord) {
        int maxDim = Math.max(rows, cols);

        // Candidate prep
        List<String> candidates = new ArrayList<>();
        for (Word word : words) {
            String key = word.getWord().toLowerCase();
            word.getMeaning();
            if (key.matches("[a-z]+")) {
                wordIds.put(key, word.getId());
                candidates.add(key);
            }
        }
        // With no word passing the filter an empty grid comes back, and the page closes.
        if (candidates.isEmpty()) return new GridConfig.PuzzleGrid();
        // The secret word is drawn once and reused in every attempt.
        GridConfig.secretWord = candidates.get(new Random().nextInt(candidates.size()));

        GridConfig.PuzzleGrid result = null;
        int attemptCount = 0;


        // Try multiple random orders; the last grid is kept if none fits
        while (++attemptCount < 100) {
            Collections.shuffle(candidates);
            GridConfig.PuzzleGrid grid = new GridConfig.PuzzleGrid();
            result = grid;

            // spread the secret word's letters over the grid, one letter per block of cells
            String filtered = GridConfig.secretWord.toUpperCase().replaceAll("[^A-Z]", "");
            int len = filtered.length();
            if (len <= 0 || len >= GridConfig.cellCount) {
                len = 0;
            } else {
                // Each letter lands at a random cell inside its own block. On an 8 by 8 grid with
                // a five-letter word, blockSize is 12, so letters fall in cells 0–11, 12–23 and so
                // on up to 48–59, and cells 60–63 never get one.
                int blockSize = GridConfig.cellCount / len;
                for (int i = 0; i < len; i++) {
                    int pos = GridConfig.random.nextInt(blockSize) + i * blockSize;
                    int r = pos / GridConfig.cols;
                    int c = pos % GridConfig.cols;
                    // These letters are upper case, so they never equal a lower-case candidate
                    // letter in placeWord. No placed word can run through them.
                    grid.letters[r][c] = filtered.charAt(i);
                }
            }
            int availableCells = GridConfig.cellCount - len;
            int currentFilledCells = 0;

            // place the candidates one by one
            for (String word : candidates) {
                // placeWord returns only the cells it newly filled. Summing these tells the loop
                // when every cell left after the secret letters is taken.
                currentFilledCells += placeWord(grid, idsByWord.containsKey(word) ? idsByWord.get(word) : 0, word, GridConfig.random);

                // a full grid with enough words is taken at once
                if (currentFilledCells == availableCells) {
                    if (grid.placedWords.size() >= GridConfig.maxWords) {
                        return grid;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tries each of the 8 directions from every cell, and returns at the first spot where the word
     * fits and fills at least one empty cell. The word may cross equal letters already in the
     * grid. The return value is the count of newly filled cells, or 0 if no spot was found. wordId
     * is not used in the body.
     */
    static int placeWord(GridConfig.PuzzleGrid grid, int wordId, String word, Random rng) {

        int placedCount = 0;
        int dirs = 8;
        int startDir = rng.nextInt(dirs);
        int startPos = rng.nextInt(GridConfig.cellCount);
        // every direction and every start cell is tried once, beginning at random ones
        for (int dOff = 0; dOff < dirs; ) {
            int dir = (startDir + dOff) % dirs;
            dOff++;
            for (int off = 0; off < GridConfig.cellCount; ) {
                int pos = (startPos + off) % GridConfig.cellCount;
                off++;
                int r = pos / GridConfig.cols;
                int c = pos % GridConfig.cols;
                int len = word.length();
                int[] d = GridConfig.directions[dir];
                // d[0] steps the column and d[1] the row. For a rightward step with 8 columns and
                // a 5-letter word, start column 4 fails (4 + 5 > 8) and column 3 fits, covering
                // columns 3 to 7.
                if ((d[0] == 1 && c + len > GridConfig.cols) ||
                        (d[0] == -1 && c - (len - 1) < 0) ||
                        (d[1] == 1 && r + len > GridConfig.rows) ||
                        (d[1] == -1 && r - (len - 1) < 0)) {
                    continue;
                }
                int nr = r;
                int nc = c;
                boolean ok = true;
                // This check runs over the whole word before any cell is written, so a rejected
                // spot leaves the grid unchanged.
                for (int i = 0; i < len; i++) {

                    char existing = grid.letters[nr][nc];
                    if (existing != 0 && existing != word.charAt(i)) {
                        ok = false;
                        break;
                    }
                    nr += d[1];
                    nc += d[0];
                }
                if (!ok) {
                    continue;
                }

                nr = r;
                nc = c;
                for (int i = 0; i < len; i++) {
                    char existing = grid.letters[nr][nc];


                    if (existing == 0) {
                        grid.letters[nr][nc] = word.charAt(i);
                        placedCount++;
                    }
                    nr += d[1];
                    nc += d[0];
                }
                // a word lying fully over existing letters does not count; keep searching
                if (placedCount > 0) {
                    // After the loop, nr and nc are one step past the last letter. Stepping back
                    // once gives the end cell stored with the start.
                    grid.placedWords.add(new PlacedWord(word, r, c, nr - d[1], nc - d[0]));
                    return placedCount;
                }
            }
        }

        return 0;


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Clean up timer
        if (timer != null) {
            // Cancelling stops the countdown task. Setting the field to null makes any later
            // cleanup skip it.
            timer.cancel();
            timer = null;
        }
    }

}
