/*
 * A click handler that starts ProfileActivity from the activity it was built with, and keeps no
 * other state.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

/**
 * Opens the user's profile.
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ProfileClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The held activity is both the Intent's context and its starter, so the profile screen
        // opens above it.
        this.activity.startActivity(new Intent(this.activity, ProfileActivity.class));
    }
}
