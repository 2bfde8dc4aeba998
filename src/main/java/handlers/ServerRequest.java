/*
 * Sends a form-encoded POST through Volley whose fields come from the map given at construction.
 */
package handlers;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST to the app's server with the map as form fields.
 */
public final class ServerRequest extends StringRequest {
    public final HashMap params;

    public ServerRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, HashMap params) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public final Map<String, String> getParams() {
        // Volley reads this when it builds the body, so every key and value put in the map must be
        // a String, and changes made before sending are sent.
        return this.params;
    }
}
