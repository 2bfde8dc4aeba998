package audio;

import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Progress tick of the reading screen: moves the main ring and the ring of the page at index to
 * the player's position, and posts itself again while the audio plays.
 */
public class ProgressUpdater implements Runnable {
    public int page;

    public ProgressUpdater(int page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (ReadingTestActivity.mediaPlayer == null || !ReadingTestActivity.isAudioPlaying)
            return;
        float duration = ReadingTestActivity.mediaPlayer.getDuration();
        ReadingTestActivity.playbackPosition = ReadingTestActivity.mediaPlayer.getCurrentPosition();
        if (duration > 0) {
            ReadingTestActivity.progressSeekBar.setMax(duration);
            ReadingTestActivity.progressSeekBar.setProgress((float) ReadingTestActivity.playbackPosition);
            if (page < ReadingTestActivity.circularSeekBars.size()) {
                CircularSeekBar pageSeekBar = (CircularSeekBar) ReadingTestActivity.circularSeekBars.get(page);
                pageSeekBar.setMax(duration);
                pageSeekBar.setProgress((float) ReadingTestActivity.playbackPosition);
            }
        }
        ReadingTestActivity.handler.postDelayed(this, 100);
    }
}
