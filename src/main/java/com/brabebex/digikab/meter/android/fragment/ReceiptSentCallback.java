/*
 * Handles the result of sending a trip receipt by setting TripFragment's receipt button: disabled
 * when the send reports true, enabled again when it reports false.
 */
package com.brabebex.digikab.meter.android.fragment;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class ReceiptSentCallback extends ResultCallback {

    final ReceiptSendCallback owner;

    ReceiptSentCallback(final ReceiptSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Exception ex) {

        }

    @Override
    public void onBoolean(Boolean value) {
        if (value) {
            owner.listener.fragment.receiptButton.setEnabled(false);
        } else {
            owner.listener.fragment.receiptButton.setEnabled(true);
        }
    }
}
