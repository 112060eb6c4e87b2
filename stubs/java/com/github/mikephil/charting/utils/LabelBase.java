// Stand-in for MPAndroidChart's LabelBase: the label settings both axes share.
package com.github.mikephil.charting.utils;

public abstract class LabelBase {
    public int textColor = 0xff000000;

    public void setTextColor(int color) {
        textColor = color;
    }
}
