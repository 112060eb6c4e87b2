package com.brabebex.digikab.meter.android;

import android.view.View;

import com.sothree.slidinguppanel.c;

/**
 * Keeps the start trip button visibility in step with the sliding panel's callbacks.
 */
class SlidingPanelListener implements c {
    final GPSMeterFragment fragment;

    SlidingPanelListener(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void a(View view, float v) {

    }

    @Override
    public void a(View view) {
        // Hidden here and in c(View), and shown only in b(View).
        fragment.startTripButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void b(View view) {
        fragment.startTripButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void c(View view) {
        fragment.startTripButton.setVisibility(View.INVISIBLE);
    }
}
