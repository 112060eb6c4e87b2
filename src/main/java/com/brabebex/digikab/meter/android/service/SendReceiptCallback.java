/*
 * Connects sendTripReceipt to SendReceiptTask by writing the Boolean passed to onBoolean into the
 * task's public result field. onError is not overridden here, so this class writes result only
 * from onBoolean.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records the send outcome on the task so sendReceipt can return it from the background thread.
 */
class SendReceiptCallback extends ResultCallback {
    final SendReceiptTask owner;

    SendReceiptCallback(SendReceiptTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onBoolean(Boolean success) {
        owner.result = success;
    }
}
