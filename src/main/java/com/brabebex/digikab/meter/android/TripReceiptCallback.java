/*
 * Receives the outcome of ServiceApi.sendTripReceipt. Both the boolean result and any error go
 * straight to ResultCallback's own handling.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class TripReceiptCallback extends ResultCallback {
    final ButtonClickHandler parent;

    TripReceiptCallback(ButtonClickHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onBoolean(Boolean value) {
        super.onBoolean(value);
    }

    @Override
    public void onError(Exception ex) {
        super.onError(ex);
    }
}
