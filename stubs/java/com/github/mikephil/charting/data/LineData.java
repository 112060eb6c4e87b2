// Stand-in for MPAndroidChart's LineData: x labels and one line data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {
    public final ArrayList<String> xVals;
    public final LineDataSet dataSet;

    public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }
}
