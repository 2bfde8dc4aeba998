/*
 * Callback that shows a short "Purchase cancelled" toast on the given TestActivity when a purchase
 * is cancelled.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A purchase on the purchase test page was cancelled.
 */
public final class PurchaseCancelHandler implements Function0<Unit> {
    public final TestActivity activity;

    public PurchaseCancelHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Toast.makeText(activity, "Purchase cancelled", Toast.LENGTH_SHORT).show();
        // Function0<Unit> requires a return value, and Unit.INSTANCE is the only one.
        return Unit.INSTANCE;
    }
}
