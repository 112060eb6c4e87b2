/*
 * Each onValue replaces owner.result, so when several values arrive only the last one stays for
 * the task to read.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Hands the value from the data store back to the owning task by writing it to the task's result
 * field.
 */
class CustomerTripCallback extends ResultCallback {
    final CustomerTripTask owner;

    CustomerTripCallback(CustomerTripTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object tripJson) {
        owner.result = tripJson;
    }
}
