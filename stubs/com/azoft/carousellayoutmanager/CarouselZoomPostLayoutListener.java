// Stand-in for the carousel layout manager, which cannot be had here: written from its callers.
package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Stand-in for the carousel library's CarouselZoomPostLayoutListener (the library is not
 * available here): shrinks each item by its distance from the carousel centre, counted in item
 * widths, so the centred item is full size and its neighbours get smaller.
 */
public class CarouselZoomPostLayoutListener {
    public void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = (float) (2 * (2 * -Math.atan(Math.abs(itemPositionToCenterDiff) + 1.0) / Math.PI + 1));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
