// Stand-in for MPAndroidChart's Utils (shrunk name e.l): number formatting.
package com.github.mikephil.charting.e;

public final class l {
    private l() {
    }

    /** formatNumber: the number with the given count of decimals, thousands separated if asked. */
    public static String a(float number, int digitCount, boolean separateThousands) {
        return String.format((separateThousands ? "%,." : "%.") + digitCount + "f", number);
    }
}
