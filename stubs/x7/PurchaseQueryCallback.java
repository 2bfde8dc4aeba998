// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package x7;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import s7.PurchaseInfo;

/**
 * Stand-in for Poolakey's PurchaseQueryCallback (the library is not available here): receives the
 * products the user owns.
 */
public class PurchaseQueryCallback {
    public Function1<List<PurchaseInfo>, Unit> querySucceed;
    public Function1<Throwable, Unit> queryFailed;
}
