// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's ChartData (the library is not available here): the data sets a
 * chart draws.
 */
public class ChartData {
    public ArrayList<IPieDataSet> dataSets = new ArrayList<>();

    public ArrayList<IPieDataSet> getDataSets() {
        return dataSets;
    }
}
