/*
 * Owns the result field that SendReceiptCallback fills. sendReceipt passes the trip and a callback
 * bound to this task to the ZenlaFenDataStore singleton, then returns result. doInBackground
 * carries that value to onPostExecute, and notifyResult forwards it through onBoolean, so the
 * caller's callback must cope with a null Boolean.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

/**
 * Sends one trip's receipt off the main thread and reports the outcome as a Boolean to the
 * callback on the main thread.
 */
final class SendReceiptTask extends AsyncTask<Void, Integer, Boolean> {
    final ResultCallback callback;
    final Trip trip;
    /**
     * Public so that SendReceiptCallback can write it. sendReceipt reads it on the worker thread.
     */
    public Boolean result;

    SendReceiptTask(Trip trip, ResultCallback callback) {
        this.trip = trip;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        return sendReceipt();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * Returns whatever SendReceiptCallback wrote before sendReceipt returned; if it has not been called
     * yet, this is null.
     */
    protected Boolean sendReceipt() {
        ZenlaFenDataStore.getInstance().sendTripReceipt(trip, new SendReceiptCallback(this));
        return result;
    }

    protected void notifyResult(Boolean result) {
        callback.onBoolean(result);
    }
}
