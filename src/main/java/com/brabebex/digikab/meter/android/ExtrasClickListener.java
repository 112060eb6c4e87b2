package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

/**
 * Opens the extras input popup, prefilled with the stored "extras" value. ExtrasCallback saves
 * what is entered.
 */
class ExtrasClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    ExtrasClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-extrasContainer-onClick");
        String current_value = String.valueOf(AppSettings.getFloat("extras"));

        fragment.showInputPopup(current_value,
                fragment.getResources().getString(R.string.extras_title),
                new ExtrasCallback(this));
    }

}
