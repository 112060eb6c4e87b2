/*
 * Shows the start-trip button only while the sliding panel is fully expanded; sliding itself
 * changes nothing.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class SlidingPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    final GPSMeterFragment fragment;

    SlidingPanelListener(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        // Hidden here and in onPanelAnchored, and shown only in onPanelExpanded.
        fragment.startTripButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelExpanded(View view) {
        fragment.startTripButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPanelAnchored(View view) {
        // INVISIBLE keeps the button's layout space, so the layout does not shift when the button
        // reappears.
        fragment.startTripButton.setVisibility(View.INVISIBLE);
    }
}
