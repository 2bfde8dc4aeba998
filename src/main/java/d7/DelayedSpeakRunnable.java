package d7;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Speaks a sentence slowly once its delay has passed.
 */
public class DelayedSpeakRunnable implements Runnable {
    public String text;

    public DelayedSpeakRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        if (BaseActivity.dataManager != null) BaseActivity.dataManager.speakSlowly(text);
    }
}
