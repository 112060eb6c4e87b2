/*
 * Sends an integer status through the ZenlaFenDataStore singleton and turns the outcome into one
 * of two callback calls. setStatusInBackground passes a SetStatusCallback bound to this task,
 * which fills result, error and succeeded, and then returns succeeded. On the main thread,
 * notifyResult calls onString with the stored string when that flag is true, and onError with the
 * stored exception otherwise.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Runs setStatus for a status and reports a string on success or the exception on failure, on the
 * main thread.
 */
final class SetStatusTask extends AsyncTask<Void, Integer, Boolean> {
    final int status;
    final ResultCallback callback;
    String result;
    Exception error;
    /**
     * Stays false unless SetStatusCallback changed it before setStatus returned.
     */
    Boolean succeeded = false;

    SetStatusTask(int status, ResultCallback callback) {
        this.status = status;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        return setStatusInBackground();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean setStatusInBackground() {
        ZenlaFenDataStore.getInstance().setStatus(status, new SetStatusCallback(this));
        return succeeded;
    }

    protected void notifyResult(Boolean result) {
        // With no callback the outcome is dropped.
        if (callback != null) {
            // Here result is the Boolean parameter, while this.result on the next line is the
            // stored string field.
            if (result) {
                callback.onString(this.result);
            } else {
                callback.onError(error);
            }
        }
    }
}
