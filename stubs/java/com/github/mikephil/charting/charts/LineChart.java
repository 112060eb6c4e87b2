// Stand-in for MPAndroidChart's LineChart: a view that holds its settings and data and draws the line plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.m;
import com.github.mikephil.charting.b.c;
import com.github.mikephil.charting.e.i;
import com.github.mikephil.charting.e.n;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final n xLabels = new n();
    private final n yLabels = new n();
    private c listener;
    private i markerView;
    private m data;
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

    public void setOnChartValueSelectedListener(c listener) {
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

    public void setMarkerView(i markerView) {
        this.markerView = markerView;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightIndicatorEnabled = enabled;
    }

    public n getXLabels() {
        return xLabels;
    }

    public n getYLabels() {
        return yLabels;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    /** clear: drops the data. */
    public void w() {
        data = null;
        invalidate();
    }

    /** resetTracking: nothing is tracked here. */
    public void n() {
    }

    public void setData(m data) {
        this.data = data;
    }

    public m getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet == null || data.dataSet.entries.isEmpty()) {
            return;
        }
        float min = startAtZero ? 0f : Float.MAX_VALUE;
        float max = 0f;
        int count = Math.max(data.xVals.size(), 1);
        for (l e : data.dataSet.entries) {
            min = Math.min(min, e.a());
            max = Math.max(max, e.a());
        }
        float range = max > min ? max - min : 1f;
        float stepX = getWidth() / (float) Math.max(count - 1, 1);
        paint.setColor(data.dataSet.color);
        paint.setStrokeWidth(data.dataSet.lineWidth);
        float lastX = 0f;
        float lastY = 0f;
        for (int k = 0; k < data.dataSet.entries.size(); k++) {
            l e = data.dataSet.entries.get(k);
            float x = e.getXIndex() * stepX;
            float y = getHeight() - (e.a() - min) / range * getHeight();
            if (k > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, data.dataSet.circleSize, paint);
            lastX = x;
            lastY = y;
        }
    }
}
