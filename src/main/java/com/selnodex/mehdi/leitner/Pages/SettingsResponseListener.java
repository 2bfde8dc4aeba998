package com.selnodex.mehdi.leitner.Pages;

import android.widget.TextView;
import android.widget.Toast;

import data.AppSettingsParser;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the settings reply for LoginActivity. Empty replies and other request names are ignored.
 */
public final class SettingsResponseListener implements Response.Listener<String> {
    public final LoginActivity loginActivity;
    public final String requestName;

    public SettingsResponseListener(LoginActivity loginActivity, String requestName) {
        this.loginActivity = loginActivity;
        this.requestName = requestName;
    }

    @Override
    public final void onResponse(String response) {
        String responseText = (String) response;
        LoginActivity activity = this.loginActivity;
        String name = this.requestName;
        if (name.equals("getAllAppSettings") && !responseText.equals("")) {
            try {
                JSONObject json = new JSONObject(responseText);
                // status and referrerId are both read before the status check, so a reply missing
                // either key shows the error toast even when status is not 200.
                int status = json.getInt("status");
                String referrerId = json.getString("referrerId");
                if (status == 200) {
                    BaseActivity.appSettingsParser = AppSettingsParser.parse(json.getJSONObject("appSettings"));
                    TextView textView = activity.tokenCountText;
                    // Shown as count/limit, e.g. 3 of 10 tokens reads "3/10".
                    textView.setText(BaseActivity.appSettingsParser.tokenCount + "/" + BaseActivity.appSettingsParser.tokenLimit);
                    activity.referrerCodeInput.setText(referrerId);
                }
            } catch (JSONException e) {
                Toast.makeText(activity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), 0).show();
                e.printStackTrace();
            }
        }
    }
}
