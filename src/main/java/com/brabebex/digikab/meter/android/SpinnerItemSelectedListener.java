/*
 * Passes service spinner selections to the meter fragment with the selected view and position. It
 * ignores the no-selection case.
 */
package com.brabebex.digikab.meter.android;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final GPSMeterFragment fragment;

    SpinnerItemSelectedListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(GPSMeterFragment.logTag, "Spinner onItemSelected called");
        // FlatRateCallback detaches this listener during programmatic selection and
        // SpinnerRebindRunnable reattaches a fresh one.
        this.fragment.onServiceItemSelected(view, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
