/*
 * Leaves a Mint breadcrumb and then hands brightness toggle clicks to the meter fragment, passing
 * the clicked view along.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.splunk.mint.Mint;

class BrightnessToggleClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    BrightnessToggleClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-brightnessToggle-onClick");
        fragment.onBrightnessToggle(v);
    }
}
