package com.selnodex.mehdi.leitner.Pages;

/**
 * The received-tokens list request failed: handled as SpentDetailsErrorListener handles the spent list.
 */
public final class DistributionDetailErrorListener extends SpentDetailsErrorListener {
    public DistributionDetailErrorListener(TokenDistributionDetailActivity enclosing) {
        super(enclosing, enclosing.progressBar, enclosing.recyclerView, enclosing.tryAgainLayout);
    }
}
