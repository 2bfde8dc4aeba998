// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package x7;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Poolakey's ConnectionCallback, merged with the Connection it returns (the library
 * is not available here), under the names its callers use: a = the connection state, e_3 =
 * disconnect. The caller's builder sets connectionSucceed / connectionFailed / disconnected.
 */
public class g_2 {
    public s7.g_2 a = s7.g_2.DISCONNECTED;
    public Function0<Unit> e_3;
    public Function0<Unit> connectionSucceed;
    public Function1<Throwable, Unit> connectionFailed;
    public Function0<Unit> disconnected;
}
