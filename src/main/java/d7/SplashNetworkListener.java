/*
 * Volley error callback for the splash screen: timeouts, server errors and lost connections reveal
 * the retry layout and hide the spinner so the user can try again, while any other error shows a
 * toast and starts the login screen.
 */
package d7;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/**
 * Error callback for the splash requests.
 */
public final class SplashNetworkListener implements com.android.volley.Response.ErrorListener {
    public final SplashScreenActivity splashScreen;

    public SplashNetworkListener(SplashScreenActivity activity) {
        this.splashScreen = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        if (error instanceof com.android.volley.VolleyError) {
            // These three subtypes keep the user here with the retry layout shown; any other error
            // shows a toast and opens login.
            if ((error instanceof com.android.volley.TimeoutError) || (error instanceof com.android.volley.ServerError) || (error instanceof com.android.volley.NoConnectionError)) {
                // Returning after this keeps the user on the splash screen with no navigation.
                this.splashScreen.tryAgainLayout.setVisibility(View.VISIBLE);
                this.splashScreen.loadProgress.setVisibility(View.GONE);
                return;
            }
            Toast.makeText(this.splashScreen, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
            // The splash activity itself is the context for the login intent, and no finish call
            // follows, so the splash screen stays below login.
            Context context = this.splashScreen;
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
