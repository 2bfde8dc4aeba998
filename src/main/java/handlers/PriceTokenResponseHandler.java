package handlers;

import android.widget.Toast;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Pages.TestActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The server's answer to the dynamic price token request of the purchase test page: status 200
 * shows the "dynamicPriceToken" it carries, any other status or a malformed body says it failed.
 */
public final class PriceTokenResponseHandler implements Response.Listener<String> {
    public final TestActivity activity;
    public final HashMap params;

    public PriceTokenResponseHandler(TestActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        String message;
        try {
            JSONObject json = new JSONObject(response);
            message = json.getInt("status") == 200 ? "Price token: " + json.getString("dynamicPriceToken")
                    : "No price token (status " + json.getInt("status") + ")";
        } catch (JSONException e) {
            message = "No price token: " + e.getMessage();
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
