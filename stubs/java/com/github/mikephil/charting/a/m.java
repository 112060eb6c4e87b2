// Stand-in for MPAndroidChart's LineData (shrunk name a.m): x labels and one line data set.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class m {
    public final ArrayList<String> xVals;
    public final n dataSet;

    public m(ArrayList<String> xVals, n dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }
}
