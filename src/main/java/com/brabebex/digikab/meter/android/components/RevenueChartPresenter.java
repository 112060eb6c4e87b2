/*
 * Configures a line chart once and redraws it from revenue metrics, plotting one point per record
 * against its formatted date. The constructor sets the styling, a yellow text color shared by the
 * axis labels and the data line, and a marker view for highlighted values. showRevenue replaces
 * all chart data on each call, while clear empties the chart. The selection callbacks are
 * registered but do nothing.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.util.Log;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.vo.ff.RevenueMetricsDTO;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;

import java.util.ArrayList;

public class RevenueChartPresenter implements RevenueChartDisplay, OnChartValueSelectedListener {
    private static final String TAG = RevenueChartPresenter.class.getSimpleName();
    private final LineChart chart;
    /**
     * Resolved once from resources and reused for the axis labels and every part of the drawn
     * line.
     */
    private final int textColor;

    public RevenueChartPresenter(LineChart chart, Context context) {
        textColor = context.getResources().getColor(R.color.yellow);

        this.chart = chart;
        this.chart.setOnChartValueSelectedListener(this);
        this.chart.setStartAtZero(true);
        this.chart.setDescription("");
        this.chart.setHighlightEnabled(true);
        this.chart.setPinchZoom(true);
        this.chart.setDrawGridBackground(false);
        // With highlighting enabled, a selected point shows this marker with the entry's value.
        this.chart.setMarkerView(new RevenueMarkerView(context, R.layout.custom_marker_view));
        this.chart.setDrawMarkerViews(true);
        this.chart.setHighlightIndicatorEnabled(false);

        XLabels xl = this.chart.getXLabels();
        // Keeps the first and last date labels from being clipped at the chart edges.
        xl.setAvoidFirstLastClipping(true);
        xl.setTextColor(textColor);
        xl.setPosition(XLabelPosition.BOTTOM);
        this.chart.getYLabels().setTextColor(textColor);

        // modify general features
        this.chart.setDrawLegend(false);
        this.chart.setDrawYValues(false); // no values for each point
    }

    @Override
    public void showRevenue(ArrayList<RevenueMetricsDTO> revenues, Context context) {
        // A null list leaves whatever the chart already shows, while an empty list reaches setData
        // with no points.
        if (revenues == null) { Log.d(TAG, "Empty revenue metrics"); return; }
        if (this.chart == null) { Log.d(TAG, "Chart instance null"); return; }
        // Drops the previous data and touch tracking state before the new set is built.
        this.chart.clear();
        this.chart.resetTracking();

        ArrayList<String> dates = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        int total = revenues.size();
        for (int i = 0; i < total; i++) {
            RevenueMetricsDTO revenue = revenues.get(i);
            dates.add(revenue.getFormattedDate());
            // X positions are list indices that line up with the dates list. Three records give
            // entries at 0, 1 and 2, labelled with their dates in list order.
            values.add(new Entry(revenue.getRevenue(), i));
        }

        LineDataSet data = new LineDataSet(values, "Revenue");
        data.setLineWidth(2.5f);
        data.setCircleSize(3f);
        data.setColor(textColor);
        data.setCircleColor(textColor);
        data.setHighLightColor(textColor);
        data.setFillColor(textColor);

        // Pairs the date labels with the single revenue data set.
        LineData set = new LineData(dates , data);
        if (this.chart != null) {
            this.chart.setData(set);
            // Forces a redraw so the new data appears at once.
            this.chart.invalidate();
        }
    }

    @Override
    public void clear() {
        chart.clear();
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex) { }

    @Override
    public void onNothingSelected() { }
}
