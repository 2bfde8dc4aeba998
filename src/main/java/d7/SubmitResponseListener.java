/*
 * Handles the login screen's two request kinds, checkReferrer and login, by the "task" entry of
 * their form map and the JSON status. The referrer check chains into activity.sendLoginRequest on
 * success; the login answer saves the mobile number and opens the verification-code screen with an
 * operation extra. Known failure codes open a localized error dialog; any other code, or an
 * unreadable body, gets a short toast.
 */
package d7;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Answers of the login screen, told apart by their task. A valid referrer code sends the code
 * request; a sent code opens the code screen ("changeMobile" when the account moves from another
 * device, status 201). 404 on the referrer check: no such referrer; 450: the SMS could not be sent.
 */
public final class SubmitResponseListener implements Response.Listener<String> {
    public final LoginActivity activity;
    public final HashMap params;

    public SubmitResponseListener(LoginActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        // Closed before parsing, so every outcome, including a body that is not JSON, leaves no
        // wait dialog open; a task other than these two does nothing more.
        this.activity.waitDialog.dismiss();
        try {
            int status = new JSONObject(response).getInt("status");
            if ("checkReferrer".equals(this.params.get("task"))) {
                // The login request follows only a referrer code the server accepted.
                if (status == 200) this.activity.sendLoginRequest();
                else if (status == 404)
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.error_resolve_these_errors),
                            BaseActivity.getLocalizedString(G.context, R.string.error_referrer_code_not_found));
                else somethingWentWrong();
            } else if ("login".equals(this.params.get("task"))) {
                if (status == 200 || status == 201) {
                    // Saved before the code screen opens; status 201 puts "changeMobile" in the
                    // extra, 200 puts "login".
                    BaseActivity.editor.putString("RefMobileNumber", this.activity.mobileNumber);
                    BaseActivity.editor.commit();
                    Intent intent = new Intent(this.activity, SubmitVerificationCodeActivity.class);
                    intent.putExtra("operation", status == 200 ? "login" : "changeMobile");
                    this.activity.startActivity(intent);
                } else if (status == 450)
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_send_sms_failed_title),
                            BaseActivity.getLocalizedString(G.context, R.string.dialog_send_sms_failed_desc));
                else somethingWentWrong();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            somethingWentWrong();
        }
    }

    private void somethingWentWrong() {
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
