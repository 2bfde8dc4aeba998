package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import m1.o_2;
import m1.s_2;

/**
 * This handles a failed backup download request. It closes the wait UI and re-enables the backup,
 * restore and logout buttons so the user can try again.
 */
public final class DownloadErrorListener implements o_2.a_2 {
    public final BaseActivity activity;

    public DownloadErrorListener(BaseActivity ambiguous_activity) {
        this.activity = ambiguous_activity;
    }

    @Override
    public final void a(s_2 error) {
        this.activity.waitDialog.cancel();
        // The value 8 is View.GONE, and the toast duration 0 is LENGTH_SHORT.
        BaseActivity.getBackupProgress.setVisibility(8);
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), 0).show();
        BaseActivity.backupButton.setEnabled(true);
        BaseActivity.getBackupButton.setEnabled(true);
        BaseActivity.logoutButton.setEnabled(true);
    }
}
