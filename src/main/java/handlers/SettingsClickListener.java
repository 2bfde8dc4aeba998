/*
 * Clicking opens the settings screen on top of the given activity.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SettingsActivity;

/**
 * Opens the settings screen.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public SettingsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is the Intent's context, so settings joins that activity's task.
        this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
    }
}
