package com.brabebex.digikab.meter.android;

import android.view.View;

/**
 * Forwards clicks on a fare result to the fragment's openMap with the clicked view.
 */
class FareResultsClickListener implements View.OnClickListener {
    final FareResultsFragment fragment;

    FareResultsClickListener(FareResultsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        fragment.openMap(view);
    }
}
