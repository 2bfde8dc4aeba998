/*
 * Handles the server's reply to a submitted verification code by closing the wait dialog and
 * reading "status": success is passed to the activity's login handling, known rejections raise an
 * error dialog with a matching message, and anything else, including unreadable JSON, shows a
 * generic toast.
 */
package handlers;

import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The answer to a submitted SMS code: 200 signs in with the reply; 400 wrong code, 410 expired
 * code, 403 the account is bound to another device.
 */
public final class VerificationResponseHandler implements Response.Listener<String> {
    public final SubmitVerificationCodeActivity activity;
    public final HashMap params;

    public VerificationResponseHandler(SubmitVerificationCodeActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        // Dismissed before parsing, so the dialog closes even when the reply is not JSON.
        this.activity.waitDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            // Picked before the status is checked; any status other than 400 or 410 lands on the
            // other-device text, which is only shown for 403. Example: status 410 gives the
            // expired-code message.
            int message = status == 400 ? R.string.error_wrong_verification_code : status == 410
                    ? R.string.error_verification_code_expired : R.string.error_account_on_other_device;
            if (status == 200) this.activity.handleLoginResponse(json);
            else if (status == 400 || status == 410 || status == 403)
                BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.error_resolve_these_errors),
                        BaseActivity.getLocalizedString(G.context, message));
            else
                Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // Reached when the reply is not JSON or lacks an integer "status", so a malformed
            // reply ends in the same toast as an unknown status.
            e.printStackTrace();
            Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
