package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * This handles a failed backup download request. It closes the wait UI and re-enables the backup,
 * restore and logout buttons so the user can try again.
 */
public final class DownloadErrorListener implements Response.ErrorListener {
    public final BaseActivity activity;

    public DownloadErrorListener(BaseActivity ambiguous_activity) {
        this.activity = ambiguous_activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.waitDialog.cancel();
        // The value 8 is View.GONE, and the toast duration 0 is LENGTH_SHORT.
        BaseActivity.getBackupProgress.setVisibility(8);
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), 0).show();
        BaseActivity.backupButton.setEnabled(true);
        BaseActivity.getBackupButton.setEnabled(true);
        BaseActivity.logoutButton.setEnabled(true);
    }
}
