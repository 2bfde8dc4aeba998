/*
 * Handles a failed backup download: it closes the activity's wait dialog, hides the get-backup
 * progress, shows a failure toast and re-enables the backup, get-backup and logout buttons, which
 * are static and point at the newest screen's drawer.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DownloadErrorListener implements Response.ErrorListener {
    public final BaseActivity activity;

    public DownloadErrorListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.waitDialog.cancel();
        BaseActivity.getBackupProgress.setVisibility(View.GONE);
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        BaseActivity.backupButton.setEnabled(true);
        BaseActivity.getBackupButton.setEnabled(true);
        BaseActivity.logoutButton.setEnabled(true);
    }
}
