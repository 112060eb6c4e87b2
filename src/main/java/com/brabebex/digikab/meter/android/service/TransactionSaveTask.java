/*
 * Processes a payment for a transaction on a worker thread and passes the outcome to the
 * callback's onBoolean on the main thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;

final class TransactionSaveTask extends AsyncTask<Void, Integer, Boolean> {
    final ResultCallback callback;
    final Transaction transaction;
    /**
     * Set by TransactionSaveCallback. It is still null if processPayment returns before that
     * callback runs, and that null is then passed to onBoolean.
     */
    public Boolean result;

    TransactionSaveTask(Transaction transaction, ResultCallback callback) {
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        return saveTransaction();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean saveTransaction() {
        ZenlaFenDataStore.getInstance().processPayment(transaction, new TransactionSaveCallback(this));
        return result;
    }

    protected void notifyResult(Boolean result) {
        callback.onBoolean(result);
    }
}
