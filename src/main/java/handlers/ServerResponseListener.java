package handlers;

import android.view.View;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Answers of the frame's own requests, told apart by the "task" they were sent with: a Leitner
 * backup, or a game score (status 200 shows the score, anything else offers a resend).
 */
public final class ServerResponseListener implements Response.Listener<String> {
    public final HashMap params;

    public ServerResponseListener(HashMap params) {
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        String task = (String) this.params.get("task");
        if ("backupUserWords".equals(task)) {
            BaseActivity.handleBackupResponse(response);
            ErrorListener.enableBackupButtons();
        } else if ("submitGameScore".equals(task)) {
            BaseActivity.scoreProgress.setVisibility(View.GONE);
            int status = 0;
            try {
                status = new JSONObject(response).getInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status == 200) BaseActivity.showHeaderMessage("" + BaseActivity.scoreValue, false);
            else BaseActivity.showHeaderMessage(BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), true);
        }
    }
}
