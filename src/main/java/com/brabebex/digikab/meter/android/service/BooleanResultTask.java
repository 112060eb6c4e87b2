package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Runs checkAccount for an id and routes the outcome to onObject or onError on the main thread.
 */
final class BooleanResultTask extends AsyncTask<Void, Integer, Boolean> {
    final String id;
    final ResultCallback callback;
    Object result;
    Exception error;
    /**
     * Starts false, so the error path runs unless onObject was called before checkAccount
     * returned.
     */
    Boolean succeeded = false;

    BooleanResultTask(String id, ResultCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        return checkInBackground();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean checkInBackground() {
        ZenlaFenDataStore.getInstance().checkAccount(id, new BooleanResultCallback(this));
        return succeeded;
    }

    /**
     * On failure, error stays null when no onError was delivered.
     */
    protected void notifyResult(Boolean result) {
        if (result) {
            callback.onObject(this.result);
        } else {
            callback.onError(error);
        }
    }
}
