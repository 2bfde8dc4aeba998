package d7;

import android.media.MediaPlayer;

/**
 * Releases a one-shot sound player once its sound has played.
 */
public class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
