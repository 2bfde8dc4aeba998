package d7;

import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import data.BookItem;

import java.util.ArrayList;
import java.util.Random;

/**
 * The spelling-bee letter clock, ticking every 10 ms in the timed games: 12 seconds for each
 * letter (a right letter starts them again). Every second two keys the word does not need fade out as a hint; a
 * faded key pressed wrongly disappears. When the seconds run out the game is over: the champion
 * mode submits the score, the other modes show it.
 */
public class TimerTickTask extends java.util.TimerTask {
    public SpellingBeeGameActivity activity;
    public Random random = new Random();

    public TimerTickTask(SpellingBeeGameActivity activity) {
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
        if (BaseActivity.currentGameId == 0 || BaseActivity.currentGameId == BookItem.UNTIMED_GAME_TYPE || activity.isFinishing())
            return;
        activity.timerProgress++;
        activity.timerSeekBar.setMax(1200);
        activity.timerSeekBar.setProgress(activity.timerProgress);
        if (activity.timerProgress % 100 != 0) return;
        activity.secondsLeft--;
        activity.letterCounterText.setText("" + activity.secondsLeft);
        // keys still needed later in the word are never faded
        ArrayList<String> keys = new ArrayList<>();
        for (String key : activity.remainingLetterSet)
            if (!activity.remainingLetters.contains(key)) keys.add(key);
        for (int i = 0; i < 2 && !keys.isEmpty(); i++) {
            String key = keys.remove(random.nextInt(keys.size()));
            activity.remainingLetterSet.remove(key);
            activity.hiddenKeys.add(key.charAt(0));
            View keyView = activity.keyboardLayout.findViewWithTag(key);
            if (keyView != null) keyView.animate().alpha(0.2f).setDuration(300);
        }
        if (activity.secondsLeft > 0) return;
        activity.gameTimer.cancel();
        if (BaseActivity.gameMode == 2)
            BaseActivity.submitGameScore(activity.parentCategory, 3, activity.score);
        else
            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt) + " Score: " + activity.score);
    }
}
