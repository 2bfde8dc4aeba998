package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;

/**
 * The list request failed: the progress bar stops and the try-again panel shows, with a toast.
 */
public final class SpentDetailsErrorListener implements Response.ErrorListener {
    public final TokenSpentDetailsActivity enclosing;

    public SpentDetailsErrorListener(TokenSpentDetailsActivity enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        enclosing.progressBar.setVisibility(View.GONE);
        enclosing.recyclerView.setVisibility(View.GONE);
        enclosing.tryAgainLayout.setVisibility(View.VISIBLE);
        Toast.makeText(enclosing, BaseActivity.getLocalizedString(enclosing, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
