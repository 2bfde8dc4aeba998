/*
 * Runs when the player finishes the track at index; it clears the shared playing state on
 * ListeningTestActivity and resets that track's row controls and the main controls.
 */
package playback;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * End of a listening track: play icons back, rings to zero, controls hidden, ticking stopped.
 */
public class TrackCompletionListener implements MediaPlayer.OnCompletionListener {
    public int index;

    public TrackCompletionListener(int index) {
        this.index = index;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With isPlaying false, a ProgressRunnable that still runs returns without posting itself
        // again.
        ListeningTestActivity.isPlaying = false;
        ListeningTestActivity.position = 0;
        // Removes the pending 100 ms progress tick, so the rings stay at zero instead of being
        // moved once more.
        ListeningTestActivity.handler.removeCallbacks(ListeningTestActivity.progressRunnable);
        // Checked against each list's size, so an index past the built rows only resets the main
        // controls.
        if (index < ListeningTestActivity.playButtons.size())
            ((ImageView) ListeningTestActivity.playButtons.get(index)).setImageResource(R.drawable.ic_play);
        if (index < ListeningTestActivity.seekBars.size())
            ((CircularSeekBar) ListeningTestActivity.seekBars.get(index)).setProgress(0);
        ListeningTestActivity.playStateIcon.setImageResource(R.drawable.ic_play);
        ListeningTestActivity.circularSeekBar.setProgress(0);
        ListeningTestActivity.hidePlayerControls();
    }
}
