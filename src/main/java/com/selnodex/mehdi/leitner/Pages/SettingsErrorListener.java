package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;

import m1.o_2;
import m1.s_2;

/**
 * A failed settings request only shows a generic toast, and no retry happens here.
 */
public final class SettingsErrorListener implements o_2.a_2 {
    public final LoginActivity loginActivity;

    public SettingsErrorListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void a(s_2 volleyError) {
        Toast.makeText(this.loginActivity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), 0).show();
    }
}
