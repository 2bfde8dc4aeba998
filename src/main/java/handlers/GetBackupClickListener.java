package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Drawer "restore Leitner backup" item: asks the server for the backed-up words. The wait dialog
 * and the spinner show, and the backup, restore and logout items stay disabled, until the answer
 * (ResponseListener) or the error (DownloadErrorListener) comes back.
 */
public final class GetBackupClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public GetBackupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.getBackupProgress.setVisibility(View.VISIBLE);
        this.activity.waitDialog.show();
        BaseActivity.backupButton.setEnabled(false);
        BaseActivity.getBackupButton.setEnabled(false);
        BaseActivity.logoutButton.setEnabled(false);
        this.activity.sendGetRequest("backupGetUserWords", this.activity.backupGetUserWordsUrl);
    }
}
