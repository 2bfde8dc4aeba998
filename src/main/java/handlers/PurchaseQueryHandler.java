/*
 * Installs handlers on the query callback object it is given, so the purchase test page shows as a
 * toast either the product ids of the returned purchases or the failure message.
 */
package handlers;

import android.widget.Toast;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import s7.PurchaseInfo;

/**
 * Fills the purchased-products query callbacks for the purchase test page: the owned product ids
 * (or the failure) are shown as a toast.
 */
public final class PurchaseQueryHandler implements Function1<x7.PurchaseQueryCallback, Unit> {
    public final TestActivity activity;

    public PurchaseQueryHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(x7.PurchaseQueryCallback callback) {
        callback.querySucceed = purchases -> {
            // Builds a comma-separated list: the separator is added only once the builder holds
            // text, so purchases "a" and "b" give "a, b".
            StringBuilder ids = new StringBuilder();
            for (PurchaseInfo purchase : purchases)
                ids.append(ids.length() == 0 ? "" : ", ").append(purchase.productId);
            // An empty purchase list shows "none" rather than a blank list.
            Toast.makeText(activity, "Purchased products: " + (purchases.isEmpty() ? "none" : ids), Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        callback.queryFailed = throwable -> {
            Toast.makeText(activity, "Query failed: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        return Unit.INSTANCE;
    }
}
