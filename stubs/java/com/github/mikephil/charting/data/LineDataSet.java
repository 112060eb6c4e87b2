// Stand-in for MPAndroidChart's LineDataSet: entries, a label, line width and colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet {
    public final ArrayList<Entry> entries;
    public final String label;
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public int color = 0xff000000;
    public int circleColor = 0xff000000;
    public int highlightColor = 0xff000000;
    public int fillColor = 0xff000000;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * This stub stores the width as given, whereas MPAndroidChart converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
