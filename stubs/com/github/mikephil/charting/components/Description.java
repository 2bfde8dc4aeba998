// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's Description (the library is not available here): the text the
 * pie chart draws in its bottom-right corner while enabled.
 */
public class Description extends ComponentBase {
    public String text = "Description Label";

    public Description() {
        textSize = Utils.convertDpToPixel(8f);
    }
}
