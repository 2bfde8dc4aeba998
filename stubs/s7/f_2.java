// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package s7;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Poolakey's billing connection (the library is not available here), under the
 * name its callers use: b(name, task) runs a named store task while connected. The answer comes
 * back on the main thread, as the library delivers it.
 */
public class f_2 {
    public x7.g_2 connection;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void b(String taskName, Runnable task) {
        if (connection != null && connection.a == g_2.a_2.a)
            mainHandler.post(task);
    }
}
