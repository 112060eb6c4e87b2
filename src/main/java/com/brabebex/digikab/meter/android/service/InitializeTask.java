/*
 * Holds the Context and app type until doInBackground runs, then hands both to initialize on the
 * ZenlaFenDataStore singleton from the worker thread. No onPostExecute is overridden, so nothing
 * from this task reaches the main thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Calls initialize with the given app type in the background; nothing is reported back and the task
 * always yields null.
 */
final class InitializeTask extends AsyncTask<Void, Integer, Boolean> {
    final Context context;
    final int appType;

    InitializeTask(Context context, int appType) {
        this.context = context;
        this.appType = appType;
    }

    protected Boolean doInBackground(Void... none) {
        return initialize();
    }

    protected Boolean initialize() {
        ZenlaFenDataStore.getInstance().initialize(context, appType);
        return null;
    }
}
