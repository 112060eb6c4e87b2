/*
 * Forwards every Chronometer tick to GPSMeterFragment.updateTripTimer, handing over the ticking
 * chronometer itself.
 */
package com.brabebex.digikab.meter.android;

import android.widget.Chronometer;

class ChronometerTickListener implements Chronometer.OnChronometerTickListener {

    final GPSMeterFragment fragment;

    ChronometerTickListener(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.updateTripTimer(chronometer);
    }
}
