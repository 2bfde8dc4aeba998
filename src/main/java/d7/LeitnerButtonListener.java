/*
 * Click handler that reads the static BaseActivity.canGoToLeitner flag at click time, so whatever
 * code last set that flag decides whether the books screen opens or the toast appears.
 */
package d7;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LeitnerBooksActivity;

/**
 * Opens the Leitner books screen only while BaseActivity.canGoToLeitner is set; otherwise it
 * shows a short toast.
 */
public final class LeitnerButtonListener implements View.OnClickListener {
    public final BaseActivity activity;

    public LeitnerButtonListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        if (BaseActivity.canGoToLeitner) {
            // The intent is built against BaseActivity.currentActivity but started from the
            // activity given to the constructor, so both must still be alive when the button is
            // clicked.
            Intent intent = new Intent(BaseActivity.currentActivity, LeitnerBooksActivity.class);
            this.activity.startActivity(intent);
            return;
        }
        Toast.makeText(BaseActivity.currentActivity, BaseActivity.getLocalizedString(G.context, R.string.toast_no_words_in_leitner), Toast.LENGTH_SHORT).show();
    }
}
