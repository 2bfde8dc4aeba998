package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * The GET of the user's Leitner backup from the server (sent through BaseActivity.sendRequest,
 * which adds the user's headers).
 */
public final class BackupRequest extends StringRequest {

    public BackupRequest(String url, ResponseListener listener, DownloadErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }
}
