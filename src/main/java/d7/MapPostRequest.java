package d7;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST of the login screen (referrer check, code request) with the map as form fields.
 */
public final class MapPostRequest extends StringRequest {
    public final HashMap<String, String> params;

    public MapPostRequest(String url, SubmitResponseListener listener, SubmitErrorListener errorListener, HashMap<String, String> params) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }
}
