// Stand-in for MPAndroidChart's XLabels: label settings of the x axis.
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {
    public boolean avoidFirstLastClipping;
    public XLabelPosition position = XLabelPosition.TOP;

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
        avoidFirstLastClipping = avoid;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }
}
