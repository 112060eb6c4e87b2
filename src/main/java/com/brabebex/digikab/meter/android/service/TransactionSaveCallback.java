/*
 * Stores the processPayment outcome on its TransactionSaveTask so saveTransaction can return it
 * for onBoolean.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class TransactionSaveCallback extends ResultCallback {
    final TransactionSaveTask owner;

    TransactionSaveCallback(TransactionSaveTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onBoolean(Boolean success) {
        owner.result = success;
    }
}
