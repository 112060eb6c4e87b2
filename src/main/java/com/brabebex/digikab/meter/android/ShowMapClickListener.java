/*
 * Connects a map button to FareResultsFragment, holding only the fragment reference set once at
 * construction.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

/**
 * Forwards clicks on the map button to the fragment's openMap with the clicked view.
 */
class ShowMapClickListener implements View.OnClickListener {
    final FareResultsFragment fragment;

    /**
     * fragment must be non-null, because onClick calls it without a check.
     */
    ShowMapClickListener(FareResultsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        fragment.openMap(view);
    }
}
