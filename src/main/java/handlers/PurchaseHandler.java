package handlers;

import android.widget.Toast;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fills the purchase-start callbacks for the purchase test page: whether the store's purchase
 * screen opened is shown as a toast; the outcome arrives in TestActivity.onActivityResult.
 */
public final class PurchaseHandler implements Function1<x7.PurchaseIntentCallback, Unit> {
    public final TestActivity activity;

    public PurchaseHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(x7.PurchaseIntentCallback callback) {
        callback.purchaseFlowBegan = () -> {
            Toast.makeText(activity, "Purchase of " + activity.productId + " started", Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        callback.failedToBeginFlow = throwable -> {
            Toast.makeText(activity, "Purchase could not start: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        return Unit.INSTANCE;
    }
}
