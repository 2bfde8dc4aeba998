/*
 * Resets the reading screen's player state when a track finishes. All of it is static state of
 * ReadingTestActivity: the playing flag, the stored position, the progress callbacks on its
 * handler and the play icon and ring at playingIndex. The icon and ring are looked up by that
 * index in the playIcons and circularSeekBars lists.
 */
package audio;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * End of a reading page's audio: play icons back, rings to zero, controls hidden, ticking stopped.
 */
public class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
        int page = ReadingTestActivity.playingIndex;
        ReadingTestActivity.isAudioPlaying = false;
        ReadingTestActivity.playbackPosition = 0;
        // Removes pending progress ticks so none runs after playback ended.
        ReadingTestActivity.handler.removeCallbacks(ReadingTestActivity.progressUpdater);
        // Both list lookups are bounds-checked, so an index past the end of either list only skips
        // that list's view.
        if (page < ReadingTestActivity.playIcons.size())
            ((ImageView) ReadingTestActivity.playIcons.get(page)).setImageResource(R.drawable.ic_play);
        if (page < ReadingTestActivity.circularSeekBars.size())
            ((CircularSeekBar) ReadingTestActivity.circularSeekBars.get(page)).setProgress(0);
        ReadingTestActivity.playStateIcon.setImageResource(R.drawable.ic_play);
        ReadingTestActivity.progressSeekBar.setProgress(0);
        ReadingTestActivity.hidePlayerControls();
    }
}
