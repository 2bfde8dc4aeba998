package d7;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.concurrent.TimeUnit;

/**
 * Progress tick of a lesson page's sound: seek ring, "mm:ss" position and soundPosition follow
 * the player; it posts itself again while the sound plays.
 */
public class ProgressTicker implements Runnable {
    public LearnEnglishTestActivity activity;

    public ProgressTicker(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.soundPlayer == null || !activity.isSoundPlaying)
            return;
        long position = activity.soundPlayer.getCurrentPosition();
        activity.soundPosition = position;
        activity.soundSeekBar.setProgress(position);
        activity.soundCurrentTime.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position), TimeUnit.MILLISECONDS.toSeconds(position) % 60));
        activity.handler.postDelayed(this, 100);
    }
}
