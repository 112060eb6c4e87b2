// Stand-in for MPAndroidChart's CandleEntry (shrunk name a.i): an entry with a high and a low.
package com.github.mikephil.charting.a;

public class i extends l {
    private final float high;

    public i(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        this.high = high;
    }

    /** getHigh. */
    public float b() {
        return high;
    }
}
