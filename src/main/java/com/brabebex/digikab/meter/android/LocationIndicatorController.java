/*
 * Turns ProgressListener start and finish events into visibility changes on the fragment's
 * toProgressBar. Both changes are posted through the activity's runOnUiThread, so the view is only
 * changed on the UI thread.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ProgressListener;

class LocationIndicatorController implements ProgressListener {

    final CheckTariffsFragment fragment;

    LocationIndicatorController(CheckTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // The bar is shown only while toText holds something other than the default
        // current-location string, but onFinish hides it every time.
        if (!fragment.toText.getText().toString().equals(fragment.getString(R.string.default_current_location_text))) {
            fragment.getActivity().runOnUiThread(new ShowIndicatorRunnable(this));
        }
    }

    @Override
    public void onFinish() {
        fragment.getActivity().runOnUiThread(new HideIndicatorRunnable(this));
    }
}
