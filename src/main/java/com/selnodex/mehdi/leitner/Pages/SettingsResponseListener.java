/*
 * Handles the reply to the login screen's settings request. It parses the JSON, keeps the app
 * settings in BaseActivity.appSettingsParser, and fills the token counter and referrer field on
 * the LoginActivity it was given.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import data.AppSettingsParser;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsResponseListener implements Response.Listener<String> {
    public final LoginActivity loginActivity;
    public final String requestName;

    public SettingsResponseListener(LoginActivity loginActivity, String requestName) {
        this.loginActivity = loginActivity;
        this.requestName = requestName;
    }

    @Override
    public final void onResponse(String response) {
        LoginActivity activity = this.loginActivity;
        // Replies to any other request name, and empty bodies, are ignored without a message.
        if (this.requestName.equals("getAllAppSettings") && !response.equals("")) {
            try {
                JSONObject json = new JSONObject(response);
                int status = json.getInt("status");
                // getString throws when "referrerId" is missing, so a reply without it reaches the
                // catch block and the toast, whatever its status.
                String referrerId = json.getString("referrerId");
                if (status == 200) {
                    BaseActivity.appSettingsParser = AppSettingsParser.parse(json.getJSONObject("appSettings"));
                    // The counter is shown as used over limit, for example a count of 3 and a
                    // limit of 10 give "3/10". For a status other than 200, nothing is changed.
                    activity.tokenCountText.setText(BaseActivity.appSettingsParser.tokenCount + "/" + BaseActivity.appSettingsParser.tokenLimit);
                    activity.referrerCodeInput.setText(referrerId);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or that lacks a required key, shows the same
                // toast as a network failure.
                Toast.makeText(activity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
