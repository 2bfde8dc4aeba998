// Stand-in for MPAndroidChart (PieEntry), which cannot be had here: written from its callers.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry (the library is not available here): one pie slice, a
 * value and a label.
 */
public class PieEntry {
    public String label;
    public float value;

    public PieEntry(float value, String label) {
        this.label = label;
        this.value = value;
    }
}
