/*
 * Click handler for the test button; the static BaseActivity.canGoToTest flag is read on each
 * click, so the outcome follows whatever state last set it.
 */
package d7;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseTestActivity;

/**
 * Opens the test chooser only while BaseActivity.canGoToTest is set; otherwise it shows a
 * short toast and does not navigate.
 */
public final class TestButtonListener implements View.OnClickListener {
    public final BaseActivity activity;

    public TestButtonListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        if (BaseActivity.canGoToTest) {
            // The intent's context is the currently shown activity, while the start call goes
            // through the constructor's activity.
            Intent intent = new Intent(BaseActivity.currentActivity, ChoseTestActivity.class);
            this.activity.startActivity(intent);
            return;
        }
        // The toast text is looked up with G.context, but the toast is shown on
        // BaseActivity.currentActivity.
        Toast.makeText(BaseActivity.currentActivity, BaseActivity.getLocalizedString(G.context, R.string.toast_leitner_at_least_4_words_needed), Toast.LENGTH_SHORT).show();
    }
}
