// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart's IPieDataSet (the library is not available here): the value-text
 * settings callers apply to every data set of a chart's data.
 */
public interface IPieDataSet {
    void setValueTextSize(float sizeDp);

    void setValueTextColor(int color);

    void setValueFormatter(ValueFormatter formatter);
}
