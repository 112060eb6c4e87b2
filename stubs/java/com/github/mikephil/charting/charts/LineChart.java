// Stand-in for MPAndroidChart's LineChart: a view that holds its settings and data and draws the line plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private OnChartValueSelectedListener listener;
    private MarkerView markerView;
    private LineData data;
    private String description = "";
    private boolean startAtZero;
    private boolean highlightEnabled;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean drawMarkerViews;
    private boolean highlightIndicatorEnabled = true;
    private boolean drawLegend = true;
    private boolean drawYValues = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        // The listener is kept but never called, since this stub handles no touches;
        // MPAndroidChart calls it when a value is tapped.
        this.listener = listener;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightIndicatorEnabled = enabled;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Nothing is tracked here. */
    public void resetTracking() {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet == null || data.dataSet.entries.isEmpty()) {
            return;
        }
        // Only the line and its circles are drawn; the description, grid background, legend,
        // labels, y values, highlight and marker views that MPAndroidChart draws from these
        // settings are stored here but never drawn.
        float min = startAtZero ? 0f : Float.MAX_VALUE;
        float max = 0f;
        int count = Math.max(data.xVals.size(), 1);
        for (Entry e : data.dataSet.entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        float range = max > min ? max - min : 1f;
        float stepX = getWidth() / (float) Math.max(count - 1, 1);
        paint.setColor(data.dataSet.color);
        paint.setStrokeWidth(data.dataSet.lineWidth);
        float lastX = 0f;
        float lastY = 0f;
        for (int k = 0; k < data.dataSet.entries.size(); k++) {
            Entry e = data.dataSet.entries.get(k);
            float x = e.getXIndex() * stepX;
            float y = getHeight() - (e.getVal() - min) / range * getHeight();
            if (k > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, data.dataSet.circleSize, paint);
            lastX = x;
            lastY = y;
        }
    }
}
