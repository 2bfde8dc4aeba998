/*
 * Handles a failed Volley request from the login screen: it closes the activity's wait dialog and
 * shows a short toast whose text comes from getLocalizedString with the app-wide context.
 */
package d7;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;

/**
 * A login-screen request that failed: the wait dialog closes and a toast tells of it.
 */
public final class SubmitErrorListener implements Response.ErrorListener {
    public final LoginActivity activity;

    public SubmitErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Dismissed first, so the screen is usable again whatever the error.
        this.activity.waitDialog.dismiss();
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
