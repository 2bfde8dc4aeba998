// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieData (the library is not available here): chart data holding
 * the one data set a pie chart draws.
 */
public class PieData extends ChartData {
    public PieData(PieDataSet dataSet) {
        dataSets.add(dataSet);
    }
}
