package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.mehdi.selnodex.leitner.Connectivity.R;

/**
 * Result chart of a test or game. The caller fills chartEntries (the slices),
 * chartColors (their colours, in the same order), chartLabel (the data set label) and
 * chartTitle (the title) before starting this screen.
 */
public class PieChartActivity extends BaseActivity {
    public PieChart pieChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_pie_chart);

        ((TextView) findViewById(R.id.txt_chartTitle)).setText(chartTitle);

        pieChart = findViewById(R.id.pie_chart);
        pieChart.setUsePercentValues(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setHoleRadius(44f);
        pieChart.getDescription().setEnabled(false);

        PieDataSet dataSet = new PieDataSet(chartEntries, chartLabel);
        dataSet.setColors(chartColors);
        dataSet.setValueTextSize(14f);
        // percentages as whole numbers, e.g. 66.67 shows as "67 %"
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Math.round(value) + " %";
            }
        });
        pieChart.setData(new PieData(dataSet));
    }

    public void close(View view) {
        finish();
    }
}
