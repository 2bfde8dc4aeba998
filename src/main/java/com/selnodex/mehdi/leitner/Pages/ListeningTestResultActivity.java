/*
 * Shows the outcome of the listening test by comparing the static correctAnswers and
 * selectedAnswers maps of ListeningTestActivity, so it must be opened after that screen has filled
 * them. The number of matches becomes a text, a letter grade and a pie chart of correct and wrong
 * answers. ListeningResultAdapter lists the category's items, and the category's image, when one
 * is named, fills the background. PercentValueFormatter turns each slice's percentage into its
 * label.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.PieEntry;

import data.AudioPlayer;
import data.BookItem;

import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import com.github.mikephil.charting.components.Description;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import adapters.ListeningResultAdapter;

public class ListeningTestResultActivity extends BaseActivity {

    public LinearLayout resultLayout;
    public RecyclerView resultRecycler;
    public ListeningResultAdapter adapter;
    public static List<AudioPlayer> items;

    public PieChart pieChart;
    public static ArrayList chartValues;

    public ImageView backgroundImage;

    public int correctCount = 0, totalCount = 0;

    public String categoryId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test_result);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");

        BookItem book = BookItem.findById(this.categoryId);

        items = AudioPlayer.itemsByCategory.get(this.categoryId);

        chartValues = new ArrayList<>();

        // Every key in correctAnswers must also be in selectedAnswers; a missing one unboxes null
        // and throws.
        this.totalCount = ListeningTestActivity.correctAnswers.size();

        Iterator iterator = ListeningTestActivity.correctAnswers.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry pair = (Map.Entry) iterator.next();

            int questionIndex = (int) pair.getKey();
            int correctAnswerIndex = (int) pair.getValue();

            int userAnswerIndex = (int) ListeningTestActivity.selectedAnswers.get(questionIndex);

            // For example, key 2 with value 1 counts as correct when selectedAnswers maps 2 to 1,
            // and does not count when it maps 2 to 3.
            if (userAnswerIndex == correctAnswerIndex) {
                correctCount += 1;
            }
        }

        TextView txt_testResultText = findViewById(R.id.txt_testResultText);

        txt_testResultText.setText("answered " + correctCount + " of " + totalCount);

        TextView txt_testResultRate = findViewById(R.id.txt_testResultRate);
        String resultRate = "";

        // The division is done in integers before the cast, scaling to 20: 7 of 10 gives 14, which
        // is "B"; 13 of 20 gives 13, which is "C"; 1 of 3 gives 20/3 = 6, which is "F".
        float score = (float) ((correctCount * 20) / totalCount);
        if (score < 10)
            resultRate = "F";
        else if (score < 12)
            resultRate = "D";
        else if (score < 14)
            resultRate = "C";
        else if (score < 16)
            resultRate = "B";
        else
            resultRate = "A";

        txt_testResultRate.setText(resultRate);

        resultLayout = findViewById(R.id.linear_testResult);
        resultRecycler = findViewById(R.id.recycler_listeningResult);

        renameDownloadedFiles();
        adapter = new ListeningResultAdapter(this, items);
        adapter.prepare();

        resultRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        resultRecycler.setAdapter(adapter);


        backgroundImage = findViewById(R.id.img_background);
        // The height is only known once the layout has been measured.
        resultLayout.post(() -> backgroundImage.setMinimumHeight(resultLayout.getHeight()));

        String imageAddress = book.imageName;

        // A name like "cover.jpg" becomes "cover" and is read from
        // downloadsDir/packageImages/cover; ".jpg" alone is rejected because its index is 0. If
        // decodeFile cannot read the file it returns null and no bitmap is shown.
        if (imageAddress != null && !imageAddress.equals("") && !book.imageName.equals("Null") && imageAddress.lastIndexOf(".jpg") > 0) {
            imageAddress = imageAddress.substring(0, imageAddress.lastIndexOf(".jpg"));

            Bitmap bmp = BitmapFactory.decodeFile(downloadsDir + "/packageImages/" + imageAddress);

            backgroundImage.setImageBitmap(bmp);
        }


        TextView txt_testTitle = findViewById(R.id.txt_testTitle);
        txt_testTitle.setText(G.formatText(BookItem.findById(categoryId).title));

        // The inherited entry and colour lists are emptied first so that only this result's slices
        // are drawn.
        chartEntries.clear();
        chartColors.clear();

        // A slice is added only for a non-zero count, and its colour is appended at the same
        // position, so entries and colours stay paired; an all-correct test draws a single slice.
        if (correctCount > 0) {
            chartEntries.add(new PieEntry(correctCount, getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_correct)));
            chartColors.add(Color.parseColor("#2AF598"));
        }

        if (totalCount - correctCount > 0) {
            chartEntries.add(new PieEntry(totalCount - correctCount, getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_wrong)));
            chartColors.add(Color.parseColor("#FE2493"));
        }

        pieChart = findViewById(R.id.pie_chart);
        // The chart turns slice values into shares of the total, so 7 correct of 10 is drawn with
        // the values 70 and 30.
        pieChart.setUsePercentValues(true);
        Description description = pieChart.getDescription();
        description.setTextSize(8f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setHoleRadius(44f);
        pieChart.setTransparentCircleRadius(4f);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        PieDataSet dataSet = new PieDataSet(chartEntries, chartLabel);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(10f);
        dataSet.setColors(chartColors);

        ChartData pieData = new PieData(dataSet);

        for (IPieDataSet set : pieData.getDataSets()) {
            set.setValueTextSize(10f);
        }
        for (IPieDataSet set : pieData.getDataSets()) {
            set.setValueTextColor(Color.WHITE);
        }
        PercentValueFormatter formatter = new PercentValueFormatter(pieChart);
        for (IPieDataSet set : pieData.getDataSets()) {
            set.setValueFormatter(formatter);
        }

        pieChart.setData(pieData);
    }

    public final class PercentValueFormatter extends ValueFormatter {

        /**
         * The pattern prints whole numbers with grouping, so 33.33 shows as "33".
         */
        public DecimalFormat format = new DecimalFormat("###,###,##0");
        public PieChart pieChart;

        public PercentValueFormatter(PieChart pieChart) {
            this.pieChart = pieChart;
        }

        @Override
        public final String getFormattedValue(float value) {
            return " (" + format.format(value) + " %)";
        }

        @Override
        public final String getPieLabel(float value, PieEntry entry) {
            // Both branches return the same " (n %)" text, so the label does not depend on the
            // percent setting.
            if (pieChart != null && pieChart.isUsePercentValuesEnabled()) {
                return getFormattedValue(value);
            } else {
                return getFormattedValue(value);
            }
        }
    }
}
