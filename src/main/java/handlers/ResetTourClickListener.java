/*
 * Clicking forgets every guided-tour popup already seen, closes the host screen's navigation
 * drawer and confirms with a short toast.
 */
package handlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Forgets which guided-tour popups were shown, so every screen shows its tour again.
 */
public final class ResetTourClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final BaseActivity host;

    public ResetTourClickListener(BaseActivity activity, BaseActivity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Clearing the whole showcase preferences file drops every single-use key, such as
        // "choicesTestPagerShowCase", at once; commit writes it synchronously, so the tours are
        // already reset when the toast shows.
        this.activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        this.host.drawerLayout.closeDrawers();
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_tour_reset), Toast.LENGTH_SHORT).show();
    }
}
