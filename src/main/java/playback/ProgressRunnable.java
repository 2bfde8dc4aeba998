package playback;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Progress tick of the listening screen: moves the main ring and the row ring of the track at
 * index to the player's position, and posts itself again while the track plays.
 */
public class ProgressRunnable implements Runnable {
    public int index;

    public ProgressRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        if (ListeningTestActivity.mediaPlayer == null || !ListeningTestActivity.isPlaying)
            return;
        float duration = ListeningTestActivity.mediaPlayer.getDuration();
        ListeningTestActivity.position = ListeningTestActivity.mediaPlayer.getCurrentPosition();
        if (duration > 0) {
            ListeningTestActivity.circularSeekBar.setMax(duration);
            ListeningTestActivity.circularSeekBar.setProgress((float) ListeningTestActivity.position);
            if (index < ListeningTestActivity.seekBars.size()) {
                CircularSeekBar rowSeekBar = (CircularSeekBar) ListeningTestActivity.seekBars.get(index);
                rowSeekBar.setMax(duration);
                rowSeekBar.setProgress((float) ListeningTestActivity.position);
            }
        }
        ListeningTestActivity.handler.postDelayed(this, 100);
    }
}
