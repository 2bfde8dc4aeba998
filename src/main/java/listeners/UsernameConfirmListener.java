/*
 * Reads the trimmed name from the dialog's input and posts it with ServerRequest to the
 * updateUserName endpoint, showing a progress bar. The reply listener reads "status", stores the
 * returned name and refreshes the welcome line on success, and otherwise shows a toast or an error
 * dialog. The error listener hides the bar and reports no internet access.
 */
package listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import handlers.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirm button of the games screen's user-name dialog: sends the new name to the server. On
 * status 200 the name is the user's (welcome line updated), 403 means another user has it.
 */
public class UsernameConfirmListener implements DialogInterface.OnClickListener {
    public ChooseGamesActivity activity;
    public EditText input;

    public UsernameConfirmListener(ChooseGamesActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        // A blank or whitespace-only name sends nothing and shows no progress bar.
        if (name.equals("")) return;
        HashMap params = new HashMap();
        params.put("user_name", name);
        params.put("task", "updateUserName");
        // Both callbacks hide this bar again, so it never keeps spinning after an answer or a
        // failure.
        activity.userNameProgressBar.setVisibility(View.VISIBLE);
        BaseActivity.sendRequest(new ServerRequest(G.serverUrl + "/updateUserName", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                activity.userNameProgressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject reply = new JSONObject(response);
                    int status = reply.getInt("status");
                    if (status == 200) {
                        // The stored name comes from the reply rather than the input, so the
                        // screen shows the name as the server saved it.
                        BaseActivity.userName = reply.getString("user_name");
                        activity.userNameText.setText(BaseActivity.getLocalizedString(G.context, R.string.games_activity_welcome_text) + " " + BaseActivity.userName);
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_changed_successfully), Toast.LENGTH_SHORT).show();
                    } else if (status == 403) {
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_already_exists), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status reuses the login-failed title with a generic
                        // description.
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks "status" or "user_name", gets the same
                    // dialog as an unknown status.
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.userNameProgressBar.setVisibility(View.INVISIBLE);
                // Every Volley error, whatever its cause, is reported as missing internet access.
                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }, params));
    }
}
