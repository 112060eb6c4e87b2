/*
 * Opens the input popup for the extras amount when the extras area is clicked. The popup is
 * prefilled with the saved value, and the entry goes to an ExtrasCallback.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

class ExtrasClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    ExtrasClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-extrasContainer-onClick");
        // A saved value of 2.5f, for example, prefills the popup as "2.5".
        String currentValue = String.valueOf(AppSettings.getFloat("extras"));

        fragment.showInputPopup(currentValue,
                fragment.getResources().getString(R.string.extras_title),
                new ExtrasCallback(this));
    }

}
