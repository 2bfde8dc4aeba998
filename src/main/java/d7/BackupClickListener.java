package d7;

import android.content.DialogInterface;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;

/**
 * "Back up" button of the home screen's backup reminder: uploads the Leitner words. The drawer's
 * backup spinner runs until handleBackupResponse hides it; this backup is not part of a logout.
 */
public final class BackupClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BackupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity.logoutAfterBackup = false;
        BaseActivity.backupProgress.setVisibility(View.VISIBLE);
        this.activity.backupUserWords();
    }
}
