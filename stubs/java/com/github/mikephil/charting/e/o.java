// Stand-in for MPAndroidChart's XLabels.XLabelPosition (shrunk name e.o).
package com.github.mikephil.charting.e;

public enum o {
    TOP, BOTTOM
}
