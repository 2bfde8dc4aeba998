/*
 * Shows the generic "something went wrong" toast on the login screen when the app-settings request
 * fails.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SettingsErrorListener implements Response.ErrorListener {
    public final LoginActivity loginActivity;

    public SettingsErrorListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // The text is localized through BaseActivity.currentActivity, while the toast itself is
        // attached to the stored login activity.
        Toast.makeText(this.loginActivity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
