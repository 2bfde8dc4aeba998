package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Drawer "log out" item. With Leitner words they are backed up first and the logout follows a
 * successful backup (BaseActivity.handleBackupResponse); without any it logs out at once.
 */
public final class LogoutClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public LogoutClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!BaseActivity.hasLeitnerWords) {
            BaseActivity.logout();
            return;
        }
        BaseActivity.logoutAfterBackup = true;
        BaseActivity.logoutProgress.setVisibility(View.VISIBLE);
        BaseActivity.backupButton.setEnabled(false);
        BaseActivity.getBackupButton.setEnabled(false);
        BaseActivity.logoutButton.setEnabled(false);
        this.activity.backupUserWords();
    }
}
