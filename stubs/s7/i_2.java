// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package s7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Poolakey's Payment (the library is not available here), under the names its
 * callers use: a(builder) connects, c(activity, request, builder) starts a purchase, b(...) reads
 * the purchase screen's result, a is the connection. There is no store here, so it answers
 * unpaid: the connection works and no product is owned. A purchase opens the store's purchase
 * screen for a result (where no store app is installed, failedToBeginFlow is told); a result
 * other than OK ends in purchaseCanceled, and an OK result ends in purchaseFailed, since no store
 * can vouch for it. Only a test's own call to allowPurchaseForTest(productId) lets an OK result
 * for that product end in purchaseSucceed; the product is owned from then on.
 */
public class i_2 {
    public static final int REQUEST_CODE = 1000;
    public static final String ACTION_PURCHASE = "poolakey.standin.action.PURCHASE";
    public static final HashSet<String> testPurchasableProducts = new HashSet<>();
    public static final ArrayList<PurchaseInfo> ownedProducts = new ArrayList<>();

    public final Context context;
    public final y7.a_2 paymentConfiguration;
    public final f_2 a = new f_2();
    public c8.a_2 pendingRequest;

    public i_2(Context context, y7.a_2 paymentConfiguration) {
        this.context = context;
        this.paymentConfiguration = paymentConfiguration;
    }

    /** For tests only: the next OK purchase result for this product succeeds. */
    public static void allowPurchaseForTest(String productId) {
        testPurchasableProducts.add(productId);
    }

    public x7.g_2 a(Function1<x7.g_2, Unit> callbackBuilder) {
        final x7.g_2 connection = new x7.g_2();
        connection.e_3 = () -> {
            connection.a = g_2.DISCONNECTED;
            if (connection.disconnected != null)
                connection.disconnected.invoke();
            return Unit.INSTANCE;
        };
        callbackBuilder.invoke(connection);
        a.connection = connection;
        a.mainHandler.post(() -> {
            connection.a = g_2.a_2.a;
            if (connection.connectionSucceed != null)
                connection.connectionSucceed.invoke();
        });
        return connection;
    }

    public void c(Activity activity, c8.a_2 request, Function1<x7.PurchaseIntentCallback, Unit> callbackBuilder) {
        x7.PurchaseIntentCallback callback = new x7.PurchaseIntentCallback();
        callbackBuilder.invoke(callback);
        Intent intent = new Intent(ACTION_PURCHASE).putExtra("productId", request.productId)
                .putExtra("developerPayload", request.payload).putExtra("dynamicPriceToken", request.dynamicPriceToken);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            pendingRequest = request;
            if (callback.purchaseFlowBegan != null)
                callback.purchaseFlowBegan.invoke();
        } catch (ActivityNotFoundException e) {
            if (callback.failedToBeginFlow != null)
                callback.failedToBeginFlow.invoke(e);
        }
    }

    public void b(int requestCode, int resultCode, Intent data, Function1<x7.h_2, Unit> callbackBuilder) {
        if (requestCode != REQUEST_CODE || pendingRequest == null)
            return;
        c8.a_2 request = pendingRequest;
        pendingRequest = null;
        x7.h_2 callback = new x7.h_2();
        callbackBuilder.invoke(callback);
        if (resultCode != Activity.RESULT_OK) {
            if (callback.b_4 != null)
                callback.b_4.invoke();
        } else if (testPurchasableProducts.remove(request.productId)) {
            PurchaseInfo info = new PurchaseInfo(UUID.randomUUID().toString(), request.productId);
            ownedProducts.add(info);
            if (callback.a_5 != null)
                callback.a_5.invoke(info);
        } else if (callback.c_4 != null) {
            callback.c_4.invoke(new IllegalStateException("The purchase of " + request.productId + " was not confirmed by a store"));
        }
    }
}
