package handlers;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Speaks a text once its delay has passed.
 */
public final class DelayedAction implements Runnable {
    public final String text;

    public DelayedAction(String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        if (BaseActivity.dataManager != null) BaseActivity.dataManager.speak(this.text);
    }
}
