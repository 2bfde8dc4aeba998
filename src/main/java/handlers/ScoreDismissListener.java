package handlers;

import android.app.Activity;
import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Closing the new-score dialog ends the game it was shown over.
 */
public class ScoreDismissListener implements DialogInterface.OnDismissListener {
    public Activity game = BaseActivity.currentActivity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        game.finish();
    }
}
