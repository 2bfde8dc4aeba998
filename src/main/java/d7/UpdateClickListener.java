/*
 * Turns a dialog button press into an ACTION_VIEW intent for the address in
 * BaseActivity.updatePageUrl, started from the stored splash activity.
 */
package d7;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/**
 * The update dialog's update button: opens the download page the version check named.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final SplashScreenActivity activity;

    public UpdateClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is not checked, so this listener belongs only on the update button;
        // the system picks the app that opens the address.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.updatePageUrl)));
    }
}
