package d7;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/**
 * Error callback for the splash request; errors that are not m1.j_2 are ignored entirely.
 */
public final class SplashNetworkListener implements m1.o_2.a_2 {
    public final SplashScreenActivity splashScreen;

    public SplashNetworkListener(SplashScreenActivity activity) {
        this.splashScreen = activity;
    }

    @Override
    public final void a(m1.s_2 error) {
        if (error instanceof m1.j_2) {
            // These three subtypes keep the user here with the retry layout shown (0 is VISIBLE, 8
            // is GONE); any other m1.j_2 shows a toast and opens login.
            if ((error instanceof m1.r) || (error instanceof m1.q_2) || (error instanceof m1.l_2)) {
                this.splashScreen.tryAgainLayout.setVisibility(0);
                this.splashScreen.loadProgress.setVisibility(8);
                return;
            }
            Toast.makeText(this.splashScreen, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), 0).show();
            int i = SplashScreenActivity.defaultIndex;
            Context context = this.splashScreen;
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
