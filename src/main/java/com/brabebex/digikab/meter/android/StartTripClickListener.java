/*
 * Leaves a Mint breadcrumb, then starts the trip through the meter fragment's start handler.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.splunk.mint.Mint;

class StartTripClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    StartTripClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-startTripButton-onClick");
        fragment.onStartTripClick();
    }
}
