/*
 * Calls expireAccount on a worker thread and passes the result to the callback's onValue on the
 * main thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class NoArgFetchTask extends AsyncTask<Void, Integer, Object> {
    final ResultCallback callback;
    public Object result;

    NoArgFetchTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... none) {
        return fetch();
    }

    protected Object fetch() {
        ZenlaFenDataStore.getInstance().expireAccount(new NoArgFetchCallback(this));
        // This is whatever NoArgFetchCallback stored by the time expireAccount returned, or null
        // if nothing was stored yet.
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onValue(result);
    }
}
