package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Fire-and-forget call to setEntityDetails; there is no onPostExecute, so the caller never learns
 * the outcome.
 */
final class EntityDetailsTask extends AsyncTask<Void, Integer, Boolean> {
    final String key;
    final String value;
    final String tag;

    EntityDetailsTask(String key, String value, String tag) {
        this.key = key;
        this.value = value;
        this.tag = tag;
    }

    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    /**
     * Always returns null; the Boolean result type carries nothing.
     */
    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().setEntityDetails(key, value, tag);
        return null;
    }
}
