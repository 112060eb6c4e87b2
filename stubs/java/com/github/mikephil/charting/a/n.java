// Stand-in for MPAndroidChart's LineDataSet (shrunk name a.n): entries, a label, line width and colours.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class n {
    public final ArrayList<l> entries;
    public final String label;
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public int color = 0xff000000;
    public int circleColor = 0xff000000;
    public int highlightColor = 0xff000000;
    public int fillColor = 0xff000000;

    public n(ArrayList<l> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** setLineWidth. */
    public void b(float width) {
        lineWidth = width;
    }

    /** setCircleSize. */
    public void a(float size) {
        circleSize = size;
    }

    /** setColor. */
    public void a(int color) {
        this.color = color;
    }

    /** setCircleColor. */
    public void g(int color) {
        circleColor = color;
    }

    /** setHighLightColor. */
    public void d(int color) {
        highlightColor = color;
    }

    /** setFillColor. */
    public void h(int color) {
        fillColor = color;
    }
}
