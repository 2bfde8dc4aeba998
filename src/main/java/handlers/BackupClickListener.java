package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Drawer "back up Leitner" item: uploads the Leitner words. The backup, restore and logout items
 * stay disabled and the spinner runs until the answer (or the error) comes back.
 */
public final class BackupClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BackupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.logoutAfterBackup = false;
        BaseActivity.backupProgress.setVisibility(View.VISIBLE);
        BaseActivity.backupButton.setEnabled(false);
        BaseActivity.getBackupButton.setEnabled(false);
        BaseActivity.logoutButton.setEnabled(false);
        this.activity.backupUserWords();
    }
}
