package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import s7.PurchaseInfo;

/**
 * A purchase on the purchase test page went through: the product and order are shown.
 */
public final class PurchaseSuccessHandler implements Function1<PurchaseInfo, Unit> {
    public final TestActivity activity;

    public PurchaseSuccessHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(PurchaseInfo purchase) {
        Toast.makeText(activity, "Purchased " + purchase.productId + " (order " + purchase.orderId + ")", Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
