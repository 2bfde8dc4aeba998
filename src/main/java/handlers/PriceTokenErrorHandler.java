/*
 * Shows a generic "something went wrong" toast, in the user's language, whenever the dynamic price
 * token request fails; the VolleyError itself is not looked at. G.context is used, so no screen is
 * needed to show it.
 */
package handlers;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * A failed dynamic price token request: a toast tells of it.
 */
public final class PriceTokenErrorHandler implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
