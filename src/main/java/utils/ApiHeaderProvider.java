package utils;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.toolbox.HurlStack;

/**
 * Signs the app's API requests: every URL sent through the HurlStack built with it carries the
 * saved login token as its Authorization parameter.
 */
public class ApiHeaderProvider {

    public static HurlStack.UrlRewriter create(final Activity activity) {
        return new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("RefLoginToken", "");
                return Uri.parse(originalUrl).buildUpon().appendQueryParameter("Authorization", token).build().toString();
            }
        };
    }
}
