// Stand-in for MPAndroidChart's OnChartValueSelectedListener (shrunk name b.c).
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.a.l;

public interface c {
    /** onValueSelected. */
    void a(l entry, int dataSetIndex);

    /** onNothingSelected. */
    void b();
}
