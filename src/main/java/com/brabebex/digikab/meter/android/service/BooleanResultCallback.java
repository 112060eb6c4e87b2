/*
 * Records a checkAccount outcome on its BooleanResultTask for notifyResult to read: onObject
 * stores the result and marks success, and onError stores the exception and marks failure.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class BooleanResultCallback extends ResultCallback {
    final BooleanResultTask owner;

    BooleanResultCallback(BooleanResultTask owner) {
        this.owner = owner;
    }

    @Override
    public void onObject(Object result) {
        owner.result = result;
        owner.succeeded = true;
    }

    @Override
    public void onError(Exception e) {
        owner.error = e;
        owner.succeeded = false;
    }
}
