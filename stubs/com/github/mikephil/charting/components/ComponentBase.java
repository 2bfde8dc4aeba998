// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's ComponentBase (the library is not available here): the enabled
 * flag, text size and colour shared by the chart's description and legend.
 */
public abstract class ComponentBase {
    public boolean enabled = true;
    public float textSize = Utils.convertDpToPixel(10f);
    public int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Size in dp, kept in pixels like the library. */
    public void setTextSize(float size) {
        textSize = Utils.convertDpToPixel(size);
    }
}
