// Stand-in for MPAndroidChart's Utils: number formatting.
package com.github.mikephil.charting.utils;

public final class Utils {
    private Utils() {
    }

    /** The number with the given count of decimals, thousands separated if asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format((separateThousands ? "%,." : "%.") + digitCount + "f", number);
    }
}
