package d7;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity.WordResult;

import adapters.WordCardAdapter;

import java.util.TimerTask;

/**
 * The hangman word clock, ticking every 10 ms: 15 seconds per word while the word is in play.
 * When they run out the word is lost and costs its points, its card shows the word and the game
 * moves on two seconds later; score 0 ends the game.
 */
public class CountdownTask extends TimerTask {
    public HangmanGameActivity activity;

    public CountdownTask(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        });
    }

    public final void tick() {
        if (!HangmanGameActivity.timerRunning || activity.timeUp || activity.isFinishing()) return;
        HangmanGameActivity.timerProgress++;
        HangmanGameActivity.timerSeekBar.setMax(1500);
        HangmanGameActivity.timerSeekBar.setProgress(HangmanGameActivity.timerProgress);
        if (HangmanGameActivity.timerProgress % 100 != 0) return;
        HangmanGameActivity.timerSeconds--;
        HangmanGameActivity.letterCounter.setText(HangmanGameActivity.timerSeconds + "");
        if (HangmanGameActivity.timerSeconds > 0) return;
        activity.timeUp = true;
        HangmanGameActivity.wordResults.put(activity.currentIndex, WordResult.Wrong);
        HangmanGameActivity.score -= HangmanGameActivity.pointsPerWord;
        if (HangmanGameActivity.score <= 0) {
            HangmanGameActivity.score = 0;
            HangmanGameActivity.timerRunning = false;
            HangmanGameActivity.scoreView.setText("Score: " + HangmanGameActivity.score);
            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
            return;
        }
        HangmanGameActivity.scoreView.setText("Score: " + HangmanGameActivity.score);
        WordCardAdapter.endWord();
        activity.viewPager.postDelayed(new NextWordTask(activity), 2000);
    }
}
