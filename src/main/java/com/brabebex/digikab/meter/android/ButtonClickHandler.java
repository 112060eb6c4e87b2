/*
 * Dispatches view clicks reported through ResultCallback.onViewValue by view id. Stop, pause and
 * resume go to GPSMeterFragment's trip handlers, and send_receipt posts a trip receipt through
 * ServiceApi.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

class ButtonClickHandler extends ResultCallback {
    final GPSMeterFragment fragment;

    ButtonClickHandler(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewValue(View view, Object value) {

        if (view.getId() == R.id.stopBtn) {
            fragment.onTripStopped();

        } else if (view.getId() == R.id.pauseBtn) {
            fragment.onTripPaused();

        } else if (view.getId() == R.id.resumeBtn) {
            fragment.onTripResumed();

        } else if (view.getId() == R.id.send_receipt) {
            // A receipt is sent only when a value is present, and that value must be a Trip; the
            // outcome arrives at a TripReceiptCallback that holds this handler.
            if (value != null) {
                ServiceApi.sendTripReceipt((Trip) value, new TripReceiptCallback(this));
            }
        }
    }
}
