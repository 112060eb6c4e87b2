/*
 * Bridges View clicks to GPSMeterFragment, holding only the fragment given at construction and
 * passing every click through unfiltered.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

/**
 * Forwards clicks, with the clicked view, to the fragment's address switcher handler.
 */
class AddressSwitcherClickListener implements View.OnClickListener {
    final GPSMeterFragment fragment;

    /**
     * outer must be non-null, because onClick calls it without a check.
     */
    AddressSwitcherClickListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        fragment.onAddressSwitcherClick(v);
    }
}
