// Stand-in for MPAndroidChart (PieEntry), which cannot be had here: written from its callers.
package charts;

/**
 * Stand-in for MPAndroidChart's PieEntry (the library is not available here): one pie slice, a
 * label and a value. Callers build it as (label, value).
 */
public class ChartEntry {
    public String label;
    public float value;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }
}
