/*
 * Wraps store billing in one shared instance. purchase lazily creates payment with a callback
 * object whose success handler starts the purchase screen and whose failure handler clears payment
 * and shows a toast. The screen's result must be forwarded to handleActivityResult. There it is
 * matched against BookPackage.allPackages and handed to a PurchaseResultHandler. Until the first
 * purchase, or after a failed setup, payment is null and handleActivityResult does nothing.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import data.AppSettingsHolder;
import data.BookPackage;

import kotlin.Unit;

/**
 * The package store's link to the store billing: one connection for the app, made at the first
 * purchase with the billing key from AppSettingsHolder. A purchase opens the store's purchase
 * screen; its result comes back through the activity's onActivityResult to handleActivityResult.
 * A purchase the store confirms counts as awaiting the server's confirmation.
 */
public class PurchaseHelper {
    /**
     * One object for the whole app, so payment and connection are shared by every caller.
     */
    public static PurchaseHelper instance = new PurchaseHelper();

    /**
     * Null until the first purchase and set back to null when setup fails, so the next purchase
     * tries setup again.
     */
    public s7.i_2 payment;
    public x7.g_2 connection;

    public void purchase(final Activity activity, final BookPackage bookPackage) {
        if (payment == null) {
            // Built with the application context and the billingKey from AppSettingsHolder.
            payment = new s7.i_2(G.context, new y7.a_2(new y7.b_2.a_2(AppSettingsHolder.getInstance().billingKey)));
            connection = payment.a(callback -> {
                // On success the purchase starts with the activity and package of the call that
                // created payment.
                callback.connectionSucceed = () -> {
                    startPurchase(activity, bookPackage);
                    return Unit.INSTANCE;
                };
                callback.connectionFailed = throwable -> {
                    payment = null;
                    showFailure(activity);
                    return Unit.INSTANCE;
                };
                return Unit.INSTANCE;
            });
        } else if (connection.a == s7.g_2.a_2.a) {
            startPurchase(activity, bookPackage);
        }
    }

    public void startPurchase(final Activity activity, BookPackage bookPackage) {
        // The second argument carries BaseActivity.wordCount as a string next to the package's
        // productId.
        payment.c(activity, new c8.a_2(bookPackage.productId, "" + BaseActivity.wordCount, ""), callback -> {
            callback.failedToBeginFlow = throwable -> {
                showFailure(activity);
                return Unit.INSTANCE;
            };
            return Unit.INSTANCE;
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, final PurchaseResultHandler handler) {
        // A result that arrives before any purchase was set up is ignored.
        if (payment == null)
            return;
        payment.b(requestCode, resultCode, data, callback -> {
            callback.a_5 = purchase -> {
                // The counter goes up for every confirmed purchase, before the product is matched.
                BuyPackagesActivity.await_confirmation_number++;
                BookPackage bought = null;
                // When more than one package matches, the last one wins; when none matches, the
                // handler gets null.
                for (BookPackage bookPackage : BookPackage.allPackages)
                    if (purchase.productId.equals(bookPackage.productId))
                        bought = bookPackage;
                handler.onPurchased(bought);
                return Unit.INSTANCE;
            };
            callback.b_4 = () -> {
                handler.onUserCancel();
                return Unit.INSTANCE;
            };
            callback.c_4 = throwable -> {
                // No activity is passed in here, so the failure toast uses
                // BaseActivity.currentActivity.
                showFailure(BaseActivity.currentActivity);
                return Unit.INSTANCE;
            };
            return Unit.INSTANCE;
        });
    }

    public void showFailure(Activity activity) {
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_purchase_failed), Toast.LENGTH_SHORT).show();
    }
}
