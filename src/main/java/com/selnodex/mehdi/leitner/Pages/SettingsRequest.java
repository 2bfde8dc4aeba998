package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * The GET of the app settings shown on the login screen.
 */
public final class SettingsRequest extends StringRequest {

    public SettingsRequest(String url, SettingsResponseListener listener, SettingsErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }
}
