/*
 * Opens the input popup for a flat-rate fare when the total fare area is clicked. It prefills the
 * saved value and passes the entry to a FlatRateCallback.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

class TotalFareClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    TotalFareClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-totalFareContainer-onClick");
        // The saved flat rate is shown as its Float text, such as "12.0".
        String currentValue = AppSettings.getFloat("flat_rate").toString();
        this.fragment.showInputPopup(currentValue, fragment.getResources().getString(R.string.flat_rate_title), new FlatRateCallback(this));
    }
}
