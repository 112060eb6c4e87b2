package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs login in the background with the third argument fixed to false; nothing is reported back
 * and the task always yields null.
 */
final class LoginTask extends AsyncTask<Void, Integer, Boolean> {
    final String key;
    final String value;
    final Context context;

    LoginTask(String key, String value, Context context) {
        this.key = key;
        this.value = value;
        this.context = context;
    }

    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().login(key, value, false, context);
        return null;
    }
}
