package handlers;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The POST that submits the SMS code, with the map as form fields.
 */
public final class VerificationRequest extends StringRequest {
    public final HashMap<String, String> params;

    public VerificationRequest(String url, VerificationResponseHandler listener, VerificationErrorHandler errorListener, HashMap<String, String> params) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }
}
