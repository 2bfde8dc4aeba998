package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A purchase on the purchase test page failed: the reason is shown.
 */
public final class PurchaseFailureHandler implements Function1<Throwable, Unit> {
    public final TestActivity activity;

    public PurchaseFailureHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Throwable throwable) {
        Toast.makeText(activity, "Purchase failed: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
