// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's ValueFormatter (the library is not available here): turns a
 * slice value (or its percentage) into the text drawn on the slice.
 */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getPieLabel(float value, PieEntry entry) {
        return getFormattedValue(value);
    }
}
