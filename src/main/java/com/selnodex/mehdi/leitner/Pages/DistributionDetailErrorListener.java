package com.selnodex.mehdi.leitner.Pages;

/**
 * The received-tokens list request failed: handled as SpentDetailsErrorListener handles the spent list.
 */
public final class DistributionDetailErrorListener extends SpentDetailsErrorListener {
    public DistributionDetailErrorListener(TokenDistributionDetailActivity activity) {
        super(activity, activity.progressBar, activity.recyclerView, activity.tryAgainLayout);
    }
}
