// Stand-in for MPAndroidChart's axis labels (shrunk name e.n): label settings of an axis.
package com.github.mikephil.charting.e;

public class n {
    public boolean avoidFirstLastClipping;
    public int textColor = 0xff000000;
    public o position = o.TOP;

    /** setAvoidFirstLastClipping. */
    public void a(boolean avoid) {
        avoidFirstLastClipping = avoid;
    }

    /** setTextColor. */
    public void a(int color) {
        textColor = color;
    }

    /** setPosition. */
    public void a(o position) {
        this.position = position;
    }
}
