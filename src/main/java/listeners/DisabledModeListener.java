/*
 * Clicking the disabled mode shows a toast that there are no Leitner words to play with.
 */
package listeners;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * The greyed-out Leitner-words mode: says why it cannot start.
 */
public class DisabledModeListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Uses G.context, so the toast needs no reference to the current screen.
        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_games_no_leitner_words), Toast.LENGTH_SHORT).show();
    }
}
