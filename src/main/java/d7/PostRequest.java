package d7;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST of the splash screen with the map as form fields. The saved login token, if any, goes in
 * the Authorization header: the token login names no token in its map.
 */
public final class PostRequest extends StringRequest {
    public final HashMap<String, String> params;

    public PostRequest(String url, LoginResponseListener listener, SplashNetworkListener errorListener, HashMap<String, String> params) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (BaseActivity.loginToken != null && !BaseActivity.loginToken.equals(""))
            headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}
