package d7;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity.WordResult;

import adapters.WordCardAdapter;

import data.Word;

/**
 * Shows the card of the current hangman word: its meanings as the clue on the front and the
 * word itself on the back, turned up once the word is over. A word not over yet starts its
 * countdown and counts as incomplete until it is solved or lost.
 */
public class FlipCardTask implements Runnable {
    public HangmanGameActivity activity;

    public FlipCardTask(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.words.isEmpty()) return;
        Word word = activity.words.get(activity.currentIndex);
        activity.wordText.setText(word.getWord());
        activity.persianMeaningText.setText(G.hasValue(word.getMeaning()) ? word.getMeaning() : "");
        activity.englishMeaningView.loadDataWithBaseURL(null, G.hasValue(word.getDescription()) ? word.getDescription() : "", "text/html", "utf-8", null);
        HangmanGameActivity.wordCard.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).playOn(HangmanGameActivity.wordCard);
        Object result = HangmanGameActivity.wordResults.get(activity.currentIndex);
        if (result == WordResult.Correct || result == WordResult.Wrong) {
            WordCardAdapter.endWord();
            return;
        }
        HangmanGameActivity.wordResults.put(activity.currentIndex, WordResult.Incomplete);
        HangmanGameActivity.timerRunning = true;
    }
}
