// Stand-in for MPAndroidChart, which cannot be had here: written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's PieChart (the library is not available here). It draws one slice
 * per entry, sized by its share of the total and coloured from the data set, with the slice space,
 * the hole and its transparent ring, the values through the data set's formatter (as percentages
 * when percent values are on) and the entry labels, plus the legend and description while they
 * are enabled.
 */
public class PieChart extends View {
    public ChartData data;
    public Description description = new Description();
    public Legend legend = new Legend();
    public boolean usePercentValues = false;
    public boolean drawHole = true;
    public int holeColor = Color.WHITE;
    public float holeRadius = 50f;
    public float transparentCircleRadius = 55f;
    /**
     * Stored but never read, because this stub has no touch handling at all: a drag neither spins
     * the pie nor flings it, and a tap highlights no slice. In MPAndroidChart, dragging rotates
     * the chart and this coefficient slows the fling that follows.
     */
    public float dragDecelerationFrictionCoef = 0.9f;
    public float rotationAngle = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ChartData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /**
     * Kept exactly as given here, whereas the library clamps it, turning a negative value into 0
     * and a value of 1 or more into 0.999.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    private PieDataSet dataSet() {
        return data == null || data.getDataSets().isEmpty() ? null : (PieDataSet) data.getDataSets().get(0);
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (PieEntry entry : set.entries)
            total += entry.value;
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = dataSet();
        paint.setTextAlign(Paint.Align.CENTER);
        if (set == null || set.entries.isEmpty() || total(set) <= 0f) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float legendHeight = legend.enabled ? legend.textSize * 2f : 0f;
        centerX = getWidth() / 2f;
        centerY = (getHeight() - legendHeight) / 2f;
        radius = Math.max(0f, Math.min(centerX, centerY) - set.selectionShift);
        float total = total(set);
        float angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            float sweep = set.entries.get(i).value / total * 360f;
            float gap = radius > 0 ? (float) Math.toDegrees(set.sliceSpace / radius) : 0f;
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + (sweep > gap ? gap / 2f : 0f), sweep > gap ? sweep - gap : sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(holeColor);
                paint.setAlpha(100);
                canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }
        float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.64f;
        angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            PieEntry entry = set.entries.get(i);
            float sweep = entry.value / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(mid) * textRadius, y = centerY + (float) Math.sin(mid) * textRadius;
            float value = usePercentValues ? entry.value / total * 100f : entry.value;
            paint.setColor(set.valueTextColor);
            paint.setTextSize(set.valueTextSize);
            // With no formatter set, this stub prints the raw float through String.valueOf, unlike
            // the library, which falls back to its default value formatter.
            canvas.drawText(set.valueFormatter != null ? set.valueFormatter.getPieLabel(value, entry) : String.valueOf(value), x, y, paint);
            if (entry.label != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(Utils.convertDpToPixel(13f));
                canvas.drawText(entry.label, x, y + set.valueTextSize * 1.2f, paint);
            }
            angle += sweep;
        }
        float offset = Utils.convertDpToPixel(5f);
        if (legend.enabled) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(legend.textSize);
            float x = offset, y = getHeight() - offset;
            for (int i = 0; i < set.entries.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - legend.textSize, x + legend.textSize, y, paint);
                x += legend.textSize * 1.5f;
                paint.setColor(legend.textColor);
                String label = set.entries.get(i).label == null ? "" : set.entries.get(i).label;
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + legend.textSize;
            }
        }
        if (description.enabled && description.text != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(description.textColor);
            paint.setTextSize(description.textSize);
            canvas.drawText(description.text, getWidth() - offset, getHeight() - offset - legendHeight, paint);
        }
    }
}
