// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package x7;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Poolakey's PurchaseIntentCallback (the library is not available here): told
 * whether the store's purchase screen could be opened.
 */
public class PurchaseIntentCallback {
    public Function0<Unit> purchaseFlowBegan;
    public Function1<Throwable, Unit> failedToBeginFlow;
}
