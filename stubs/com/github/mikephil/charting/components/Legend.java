// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not available here): while enabled, the
 * pie chart draws one colour box and label per slice along its bottom edge.
 */
public class Legend extends ComponentBase {
}
