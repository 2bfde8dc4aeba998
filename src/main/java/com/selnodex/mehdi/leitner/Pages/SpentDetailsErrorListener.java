/*
 * Volley error callback for a token list screen: on failure it hides the progress bar and the
 * list, shows the try-again layout and toasts a localized error.
 */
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
    public final BaseActivity activity;
    public final View progressBar, recyclerView, tryAgainLayout;

    /**
     * Reads the three views from the activity's fields at construction, so those fields must
     * already be set when this listener is created.
     */
    public SpentDetailsErrorListener(TokenSpentDetailsActivity activity) {
        this(activity, activity.progressBar, activity.recyclerView, activity.tryAgainLayout);
    }

    /**
     * Takes any BaseActivity together with explicit views, for a screen whose views are not
     * TokenSpentDetailsActivity fields.
     */
    SpentDetailsErrorListener(BaseActivity activity, View progressBar, View recyclerView, View tryAgainLayout) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.tryAgainLayout = tryAgainLayout;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.VISIBLE);
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
