// Stand-in for MPAndroidChart (ColorTemplate.rgb), which cannot be had here: written from its callers.
package colors;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's ColorTemplate.rgb (the library is not available here): turns a
 * "#RRGGBB" hex string into an opaque colour int.
 */
public class ColorHelper {
    public static int parseColor(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
