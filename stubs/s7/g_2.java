// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package s7;

/**
 * Stand-in for Poolakey's ConnectionState (the library is not available here), under the names
 * its callers use: a_2.a = Connected; the other state is Disconnected.
 */
public abstract class g_2 {
    public static class a_2 extends g_2 {
        public static final a_2 a = new a_2();
    }

    public static final g_2 DISCONNECTED = new g_2() {
    };
}
