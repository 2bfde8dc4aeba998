// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package s7;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Poolakey's purchased-products query (the library is not available here), under
 * the name its callers use: answers querySucceed with the products bought on this device (none,
 * unless a test made a purchase succeed).
 */
public class b_2 implements Runnable {
    public final f_2 connection;
    public final Function1<x7.PurchaseQueryCallback, Unit> callbackBuilder;

    public b_2(f_2 connection, Function1<x7.PurchaseQueryCallback, Unit> callbackBuilder) {
        this.connection = connection;
        this.callbackBuilder = callbackBuilder;
    }

    @Override
    public void run() {
        x7.PurchaseQueryCallback callback = new x7.PurchaseQueryCallback();
        callbackBuilder.invoke(callback);
        if (callback.querySucceed != null)
            callback.querySucceed.invoke(new ArrayList<>(i_2.ownedProducts));
    }
}
