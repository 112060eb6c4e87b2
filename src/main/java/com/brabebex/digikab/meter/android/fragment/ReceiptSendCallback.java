/*
 * Receives the trip returned by the customer-details prompt, shows it in TripFragment's detail
 * views, then asks ServiceApi.sendTripReceipt to send its receipt, with ReceiptSentCallback
 * getting the result.
 */
package com.brabebex.digikab.meter.android.fragment;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

class ReceiptSendCallback extends ResultCallback {

    final SendReceiptClickListener listener;

    ReceiptSendCallback(final SendReceiptClickListener cl) {
        this.listener = cl;
    }

    @Override
    public void onValue(Object value) {

        // A null value does nothing: the trip is not bound again and no receipt is sent.
        if (value != null) {
            listener.fragment.bindTrip((Trip)value);

            ServiceApi.sendTripReceipt((Trip)value, new ReceiptSentCallback(this));

        }

    }
}
