// Stand-in for MPAndroidChart's YLabels: label settings of the y axis.
package com.github.mikephil.charting.utils;

public class YLabels extends LabelBase {
}
