package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs loginAsAdmin in the background with no result or callback; the task always yields null.
 */
final class AdminLoginTask extends AsyncTask<Void, Integer, Boolean> {
    final String key;
    final String value;
    final Context context;

    AdminLoginTask(String key, String value, Context context) {
        this.key = key;
        this.value = value;
        this.context = context;
    }

    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().loginAsAdmin(key, value, context);
        return null;
    }
}
