// Stand-in for MPAndroidChart's CandleEntry: an entry with a high and a low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        // Unlike MPAndroidChart, the low is not kept; only the mean holds it.
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
