/*
 * Installs toast-showing handlers on the callback object it is given, so each billing connection
 * event on the purchase test page shows a short message. The caller runs this Function1, which
 * fills the callback's three fields and returns Unit.
 */
package handlers;

import android.widget.Toast;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fills the billing connection's callbacks for the purchase test page: each connection event is
 * shown as a toast.
 */
public final class BillingConnectionHandler implements Function1<x7.g_2, Unit> {
    public final TestActivity activity;

    public BillingConnectionHandler(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(x7.g_2 callback) {
        // The lambdas return Unit.INSTANCE because they fill Kotlin function-typed fields, which
        // must return a value.
        callback.connectionSucceed = () -> {
            Toast.makeText(activity, "Billing connected", Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        callback.connectionFailed = throwable -> {
            // String concatenation turns a throwable with no message into the text "null".
            Toast.makeText(activity, "Billing connection failed: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        callback.disconnected = () -> {
            Toast.makeText(activity, "Billing disconnected", Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        };
        return Unit.INSTANCE;
    }
}
