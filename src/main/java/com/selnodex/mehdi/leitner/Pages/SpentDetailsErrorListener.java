package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;

/**
 * A token list request failed (spent tokens here, received tokens in DistributionDetailErrorListener):
 * the progress bar stops and the try-again panel shows, with a toast.
 */
public class SpentDetailsErrorListener implements Response.ErrorListener {
    public final BaseActivity enclosing;
    public final View progressBar, recyclerView, tryAgainLayout;

    public SpentDetailsErrorListener(TokenSpentDetailsActivity enclosing) {
        this(enclosing, enclosing.progressBar, enclosing.recyclerView, enclosing.tryAgainLayout);
    }

    SpentDetailsErrorListener(BaseActivity enclosing, View progressBar, View recyclerView, View tryAgainLayout) {
        this.enclosing = enclosing;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.tryAgainLayout = tryAgainLayout;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.VISIBLE);
        Toast.makeText(enclosing, BaseActivity.getLocalizedString(enclosing, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
