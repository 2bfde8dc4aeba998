package d7;

import android.media.MediaPlayer;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * End of a lesson page's sound: play icon back, ring and time to zero, player released so the
 * next tap starts the sound again.
 */
public class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    public LearnEnglishTestActivity activity;

    public SoundCompletionListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.isSoundPlaying = false;
        activity.handler.removeCallbacks(activity.progressRunnable);
        activity.playStateIcon.setImageResource(R.drawable.ic_play);
        activity.soundPosition = 0;
        activity.soundSeekBar.setProgress(0);
        activity.soundCurrentTime.setText("00:00");
        mp.release();
        if (activity.soundPlayer == mp)
            activity.soundPlayer = null;
    }
}
