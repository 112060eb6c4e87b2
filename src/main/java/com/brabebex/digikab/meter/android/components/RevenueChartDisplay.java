/*
 * Contract for a display that plots a list of revenue metrics and can clear itself.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;

import com.brabebex.digikab.meter.android.vo.ff.RevenueMetricsDTO;

import java.util.ArrayList;

public interface RevenueChartDisplay {
    void showRevenue(ArrayList<RevenueMetricsDTO> revenues, Context context);
    void clear();
}
