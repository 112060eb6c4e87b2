// Stand-in for MPAndroidChart's Entry (shrunk name a.l): a value at an x index.
package com.github.mikephil.charting.a;

public class l {
    private final float value;
    private final int xIndex;

    public l(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    /** getVal. */
    public float a() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
