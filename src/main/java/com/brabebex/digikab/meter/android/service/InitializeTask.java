package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Calls initialize with the given mode in the background; nothing is reported back and the task
 * always yields null.
 */
final class InitializeTask extends AsyncTask<Void, Integer, Boolean> {
    final Context context;
    final int mode;

    InitializeTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    protected Boolean doInBackground(Void... none) {
        return setMode();
    }

    protected Boolean setMode() {
        ZenlaFenDataStore.getInstance().initialize(context, mode);
        return null;
    }
}
