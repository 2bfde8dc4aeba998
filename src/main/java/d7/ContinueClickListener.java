package d7;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/**
 * The update dialog's continue button (an update that is not required): go on without updating.
 */
public final class ContinueClickListener implements DialogInterface.OnClickListener {
    public final SplashScreenActivity activity;

    public ContinueClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SplashScreenActivity.continueFromSplash(this.activity);
    }
}
