/*
 * Back-button handler for the trip detail pane: clears the fragment's current trip, then returns
 * its ViewSwitcher to child 0.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.View;

class TripBackClickListener implements View.OnClickListener {

    final TripFragment fragment;

    TripBackClickListener(final TripFragment f) {
        fragment = f;
    }
    @Override
    public void onClick(final View v) {
        fragment.trip = null;
        fragment.viewSwitcher.setDisplayedChild(0);
    }
}
