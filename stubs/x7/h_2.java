// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package x7;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import s7.PurchaseInfo;

/**
 * Stand-in for Poolakey's PurchaseCallback (the library is not available here), under the names
 * its callers use: a_5 = purchaseSucceed, b_4 = purchaseCanceled, c_4 = purchaseFailed.
 */
public class h_2 {
    public Function1<PurchaseInfo, Unit> a_5;
    public Function0<Unit> b_4;
    public Function1<Throwable, Unit> c_4;
}
