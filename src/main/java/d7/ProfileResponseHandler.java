/*
 * Handles the string reply of a profile request, choosing a branch from the "task" entry of the
 * map given at construction: updateUserName or spendTokens. Each branch hides its own progress
 * view and parses the body as JSON with an integer "status". On 200 it updates the static
 * BaseActivity fields and the activity's views. Status values the branch does not test produce no
 * message, and a body that is not valid JSON shows the generic failure dialog. Both branches read
 * BaseActivity.currentActivity and G.context, so those must be set before a reply arrives.
 */
package d7;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileResponseHandler implements com.android.volley.Response.Listener<String> {
    public final ProfileActivity activity;
    /**
     * Parameters of the request this handler answers; only its "task" value is read here.
     */
    public final Map taskParams;

    public ProfileResponseHandler(ProfileActivity profileActivity, HashMap hashMap) {
        this.activity = profileActivity;
        this.taskParams = hashMap;
    }

    @Override
    public final void onResponse(String reply) {
        // The task value is tested against two literals in turn; a task that matches neither
        // leaves the reply unhandled and changes no view.
        if (this.taskParams.get("task") == "updateUserName") {
            // The progress view is hidden before parsing, so it also goes away for an empty body
            // or an unhandled status.
            this.activity.changeUserNameProgress.setVisibility(View.INVISIBLE);
            // An empty body skips parsing, so no toast or dialog is shown for it.
            if (!reply.equals("")) {
                try {
                    JSONObject jsObj = new JSONObject(reply);
                    int status = jsObj.getInt("status");
                    if (status == 200) {
                        // The new name is kept in BaseActivity.userName, and the
                        // spendTokens branch reuses it for the welcome line.
                        BaseActivity.userName = jsObj.getString("user_name");
                        this.activity.userNameView.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.userName);
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_changed_successfully), Toast.LENGTH_SHORT).show();
                    }
                    // This test is separate from the 200 branch, so a 200 reply runs the success
                    // path and then passes both tests without a further message.
                    if (status == 403) {
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_already_exists), Toast.LENGTH_SHORT).show();
                    } else if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
        if (this.taskParams.get("task") == "spendTokens") {
            // Unlike the name branch, this progress view is set to GONE, so it no longer takes
            // layout space.
            this.activity.spendTokensProgress.setVisibility(View.GONE);
            if (!reply.equals("")) {
                try {
                    JSONObject response = new JSONObject(reply);
                    int status = response.getInt("status");
                    if (status == 200) {
                        // The token count lives in BaseActivity.userTokens and is reduced by the
                        // server's figure; for example, 50 held and spentTokens 20 leaves 30 on
                        // screen.
                        BaseActivity.userTokens = BaseActivity.userTokens - response.getInt("spentTokens");
                        // The count is shown as a bare number with no localized text around it.
                        this.activity.tokenCountView.setText("" + BaseActivity.userTokens);
                        // The welcome line is rebuilt from the stored name, so it reflects a name
                        // changed earlier through the updateUserName branch.
                        this.activity.userNameView.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.userName);
                        // showErrorDialog is used here to present the success title and text.
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_successfully_spent_tokens_title), BaseActivity.getLocalizedString(G.context, R.string.dialog_successfully_spent_tokens_desc));
                    }
                    // A 501 status shows the invalid-amount toast; 404 falls to the generic
                    // failure dialog, as in the name branch.
                    if (status == 501) {
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_token_amount_not_valid), Toast.LENGTH_SHORT).show();
                    } else if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}
