/*
 * Builds one ViewPager page per word and keeps each page's game state in the shown and misses
 * maps, keyed by position, so that state outlives the page's view. A key press runs guess, then
 * reveal, then afterMove, and the hint button runs hint, then reveal, then afterMove. afterMove
 * redraws through showLetters, then decides whether the word is solved or lost and calls endWord.
 * Play is gated by playable. Score, hints, the flip card, the confetti view and the skip layout
 * are static fields of HangmanGameActivity that these methods change directly, and within this
 * adapter every score change goes through addScore.
 */
package adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity.WordResult;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import data.BookItem;
import data.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Hangman pages: the word's letters as hidden boxes, an a-z keyboard and a hint button. A right
 * letter shows all its boxes; a wrong one is a miss and, in the timed games, costs a quarter of
 * the word's points; MAX_MISSES misses lose the word. A hint (three per word) shows one hidden
 * letter and costs half the word's points. A solved word earns pointsPerWord. When the word is
 * over its card turns to show the word and the continue button appears. Score 0 ends the game.
 */
public class WordCardAdapter extends PagerAdapter {
    /**
     * afterMove loses the word once misses reach this count, so the sixth miss ends it;
     * showLetters prints it as the denominator, as in "2 / 6".
     */
    public static final int MAX_MISSES = 6;
    public ArrayList<Word> words;
    public HangmanGameActivity activity;
    // per page: which characters are shown, and the misses so far
    public HashMap<Integer, boolean[]> shown = new HashMap<>();
    /**
     * Counts wrong guesses only; hints never add to it.
     */
    public HashMap<Integer, Integer> misses = new HashMap<>();

    public WordCardAdapter(ArrayList<Word> words, HangmanGameActivity activity) {
        this.words = words;
        this.activity = activity;
    }

    // the word as played: lowercase, no parentheses, hyphens as spaces, plain apostrophes
    public static String phrase(Word word) {
        // Example: "Check-in (US)" becomes "check in us". Parentheses are dropped, the hyphen
        // becomes a space and a right single quote becomes "'".
        return word.getWord().toLowerCase().trim().replaceAll("[()]", "").replaceAll("-", " ").replaceAll("\u2019", "'");
    }

    public static boolean timed() {
        // Points are added or taken only when this is true, that is, when currentGameId is neither
        // 0 nor BookItem.UNTIMED_GAME_TYPE.
        return BaseActivity.currentGameId != 0 && BaseActivity.currentGameId != BookItem.UNTIMED_GAME_TYPE;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; shown and misses keep the page's progress for when it is
        // instantiated again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View page = LayoutInflater.from(activity).inflate(R.layout.item_hangman_page, container, false);
        String phrase = phrase(words.get(position));
        // State is created only on the first visit to a position, so a page rebuilt after
        // destroyItem shows its earlier letters and misses.
        if (!shown.containsKey(position)) {
            boolean[] open = new boolean[phrase.length()];
            // Non-letters such as spaces, apostrophes or digits start open, so only letters have
            // to be guessed. For "don't go", the apostrophe and the space are open from the start.
            for (int i = 0; i < phrase.length(); i++) open[i] = !Character.isLetter(phrase.charAt(i));
            shown.put(position, open);
            misses.put(position, 0);
        }
        FlowLayout keys = page.findViewById(R.id.flowLayout_keys);
        // The 26 keys are rebuilt on every instantiation, so their enabled state and colours are
        // not kept with the page state.
        for (char c = 'a'; c <= 'z'; c++) {
            final TextView key = (TextView) LayoutInflater.from(activity).inflate(R.layout.mix_and_match_pill, keys, false);
            key.setText(String.valueOf(c));
            key.setBackgroundResource(R.drawable.bg_key);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(6, 6, 6, 6);
            key.setLayoutParams(lp);
            // Copy of the loop variable so the click listener captures this key's letter.
            final char letter = c;
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guess(position, letter, key, page);
                }
            });
            keys.addView(key);
        }
        Button hint = page.findViewById(R.id.btn_hint);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint(position, page);
            }
        });
        // Draws the boxes, miss count and hint label before the page is added.
        showLetters(position, page);
        container.addView(page);
        return page;
    }

    public final boolean playable(int position) {
        Object result = HangmanGameActivity.wordResults.get(position);
        // Only the page at the activity's current index can be played, only before time is up, and
        // only while its wordResults entry is neither Correct nor Wrong; a missing entry counts as
        // open.
        return position == activity.currentIndex && !activity.timeUp && result != WordResult.Correct && result != WordResult.Wrong;
    }

    public final void showLetters(int position, View page) {
        String phrase = phrase(words.get(position));
        boolean[] open = shown.get(position);
        FlowLayout letters = page.findViewById(R.id.flowLayout_letters);
        // The boxes are rebuilt from scratch on every redraw rather than updated in place.
        letters.removeAllViews();
        for (int i = 0; i < phrase.length(); i++) {
            TextView box = (TextView) LayoutInflater.from(activity).inflate(R.layout.mix_and_match_pill, letters, false);
            // A space is set as its own text and made INVISIBLE rather than GONE, so it still
            // takes room and keeps the words apart; each hidden letter shows "_".
            box.setText(open[i] || phrase.charAt(i) == ' ' ? String.valueOf(phrase.charAt(i)) : "_");
            if (phrase.charAt(i) == ' ') box.setVisibility(View.INVISIBLE);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 4, 4, 4);
            box.setLayoutParams(lp);
            letters.addView(box);
        }
        ((TextView) page.findViewById(R.id.txt_misses)).setText(misses.get(position) + " / " + MAX_MISSES);
        ((Button) page.findViewById(R.id.btn_hint)).setText(BaseActivity.getLocalizedString(G.context, R.string.activity_hangman_hint) + " (" + HangmanGameActivity.hintsLeft + ")");
    }

    // shows every box of the letter; returns how many were hidden
    public final int reveal(int position, char letter) {
        // Counts only boxes that were still hidden, so a letter already open returns 0. Example:
        // "banana" with nothing open and letter 'a' gives 3, and that 3 is added to
        // guessedLetters.
        String phrase = phrase(words.get(position));
        boolean[] open = shown.get(position);
        int count = 0;
        for (int i = 0; i < phrase.length(); i++)
            if (phrase.charAt(i) == letter && !open[i]) {
                open[i] = true;
                count++;
            }
        HangmanGameActivity.guessedLetters += count;
        return count;
    }

    public final void guess(int position, char letter, TextView key, View page) {
        // The disabled-key check keeps a second tap on the same key from counting twice; a key
        // once pressed stays disabled for this page view.
        if (!playable(position) || !key.isEnabled()) return;
        key.setEnabled(false);
        // A guess is a hit only when it opens at least one new box.
        if (reveal(position, letter) > 0) {
            key.setBackgroundColor(Color.parseColor("#2AF598"));
        } else {
            key.setBackgroundColor(Color.parseColor("#FE2493"));
            misses.put(position, misses.get(position) + 1);
            // The penalty is a quarter of pointsPerWord, at least 1. With 10 points a miss costs
            // 2; with 3 points, 3/4 is 0, so it costs 1.
            if (timed()) addScore(-Math.max(1, HangmanGameActivity.pointsPerWord / 4));
        }
        afterMove(position, page);
    }

    public final void hint(int position, View page) {
        if (!playable(position) || HangmanGameActivity.hintsLeft <= 0) return;
        String phrase = phrase(words.get(position));
        boolean[] open = shown.get(position);
        ArrayList<Character> hidden = new ArrayList<>();
        // Every hidden box adds its character, so a letter with more hidden boxes is more likely
        // to be picked. For "banana" with nothing open the list is b,a,n,a,n,a, so 'a' comes up 3
        // times in 6.
        for (int i = 0; i < phrase.length(); i++) if (!open[i]) hidden.add(phrase.charAt(i));
        // Returning here, when nothing is hidden, keeps the hint from being spent.
        if (hidden.isEmpty()) return;
        // hintsLeft is a static field shared through HangmanGameActivity, not a field of this
        // page.
        HangmanGameActivity.hintsLeft--;
        reveal(position, hidden.get(new Random().nextInt(hidden.size())));
        // The penalty is half of pointsPerWord, at least 1. With 10 points a hint costs 5.
        if (timed()) addScore(-Math.max(1, HangmanGameActivity.pointsPerWord / 2));
        afterMove(position, page);
    }

    public final void afterMove(int position, View page) {
        // Redrawn first so the last opened letters show even when this move ends the word.
        showLetters(position, page);
        // The result is judged only while the page is still playable, so a word already marked
        // Correct or Wrong is not scored or ended again.
        if (!playable(position)) return;
        boolean solved = true;
        // The word is solved only when every entry is true; non-letters were open from the start.
        for (boolean open : shown.get(position)) solved &= open;
        if (solved) {
            HangmanGameActivity.wordSolved = true;
            HangmanGameActivity.wordResults.put(position, WordResult.Correct);
            if (timed()) addScore(HangmanGameActivity.pointsPerWord);
            // Bursts 80 particles from the horizontal middle of the confetti view, a third of the
            // way down.
            HangmanGameActivity.confettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                    .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(1500L)
                    .setPosition(HangmanGameActivity.confettiView.getWidth() / 2f, HangmanGameActivity.confettiView.getHeight() / 3f).burst(80);
            endWord();
        } else if (misses.get(position) >= MAX_MISSES) {
            HangmanGameActivity.wordResults.put(position, WordResult.Wrong);
            endWord();
        }
    }

    public final void addScore(int points) {
        // points is negative for misses and hints.
        HangmanGameActivity.score += points;
        // The score is clamped at 0. Example: score 3 and a miss worth -5 give -2, which is set to
        // 0, and the game ends.
        if (HangmanGameActivity.score <= 0) {
            HangmanGameActivity.score = 0;
            HangmanGameActivity.timerRunning = false;
            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
        }
        // Updated after the clamp so the label never shows a negative score.
        HangmanGameActivity.scoreView.setText("Score: " + HangmanGameActivity.score);
    }

    // the word is over: its card shows the word and the continue button appears
    public static void endWord() {
        // Stops the timer before the card is flipped.
        HangmanGameActivity.timerRunning = false;
        // Flips only from the front, so a second call does not turn the card back.
        if (HangmanGameActivity.wordCard.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE)
            HangmanGameActivity.wordCard.flipTheView();
        HangmanGameActivity.cardFlipped = true;
        HangmanGameActivity.skipLayout.setVisibility(View.VISIBLE);
    }
}
