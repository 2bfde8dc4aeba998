package handlers;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;

/**
 * A failed request of the frame: the spinners stop, a toast tells of it, and a score can be sent
 * again from the resend row.
 */
public final class ErrorListener implements Response.ErrorListener {
    public final HashMap params;

    public ErrorListener(HashMap params) {
        this.params = params;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String task = (String) this.params.get("task");
        if ("backupUserWords".equals(task)) {
            BaseActivity.backupProgress.setVisibility(View.GONE);
            BaseActivity.logoutProgress.setVisibility(View.GONE);
            enableBackupButtons();
            Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_backup_unsuccessful), Toast.LENGTH_SHORT).show();
        } else if ("submitGameScore".equals(task)) {
            BaseActivity.scoreProgress.setVisibility(View.GONE);
            Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
            BaseActivity.showHeaderMessage(BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), true);
        }
    }

    /**
     * The backup, restore and logout items are disabled while a backup is sent.
     */
    public static void enableBackupButtons() {
        BaseActivity.backupButton.setEnabled(true);
        BaseActivity.getBackupButton.setEnabled(true);
        BaseActivity.logoutButton.setEnabled(true);
    }
}
