package d7;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.TimerTask;

/**
 * The word-search clock, ticking every 10 ms while the game runs (not while a word card is open,
 * nor in the untimed games), counting down secondsLeft; after maxSeconds each further second
 * costs 5 points. The last 10 seconds blink (blinkInterval ticks, the last 5 blinkIntervalShort).
 * At 0 the game is over.
 */
public class WordSearchCountdownTask extends TimerTask {
    public WordSearchActivity activity;
    public int totalTicks;

    public WordSearchCountdownTask(WordSearchActivity activity) {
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
        if (WordSearchActivity.isChallengeMode || activity.isFinishing() || activity.secondsLeft <= 0) return;
        if (totalTicks == 0) {
            totalTicks = activity.secondsLeft * 100;
            activity.timerSeekBar.setMax(totalTicks);
        }
        activity.elapsed += 10;
        activity.timerSeekBar.setProgress(activity.elapsed / 10);
        int blink = activity.secondsLeft <= 5 ? WordSearchActivity.blinkIntervalShort : WordSearchActivity.blinkInterval;
        if (activity.secondsLeft <= 10 && blink > 0)
            activity.letterCounterText.setAlpha((activity.elapsed / 10 / blink) % 2 == 0 ? 1f : 0.3f);
        if (activity.elapsed % 1000 != 0) return;
        activity.secondsLeft--;
        activity.letterCounterText.setText(String.valueOf(activity.secondsLeft));
        if (activity.elapsed / 1000 > WordSearchActivity.maxSeconds && WordSearchActivity.score > 0) {
            WordSearchActivity.score = Math.max(0, WordSearchActivity.score - 5);
            WordSearchActivity.scoreText.setText("Score: " + WordSearchActivity.score);
        }
        if (activity.secondsLeft > 0) return;
        activity.letterCounterText.setAlpha(1f);
        WordSearchActivity.timer.cancel();
        BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
    }
}
