package d7;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.G;

/**
 * Plays one raw sound at the given volume; the player is released when it ends.
 */
public class SoundRunnable implements Runnable {
    public int soundRes;
    public float volume;

    public SoundRunnable(int soundRes, float volume) {
        this.soundRes = soundRes;
        this.volume = volume;
    }

    @Override
    public void run() {
        MediaPlayer player = MediaPlayer.create(G.context, soundRes);
        if (player == null) return;
        player.setVolume(volume, volume);
        player.setOnCompletionListener(new PlayerCompletionListener());
        player.start();
    }
}
