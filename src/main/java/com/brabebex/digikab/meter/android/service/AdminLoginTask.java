/*
 * Sends an admin login for the given user name and password through ZenlaFenDataStore on a
 * background thread, passing the context along.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs loginAsAdmin in the background with no result or callback; the task always yields null.
 */
final class AdminLoginTask extends AsyncTask<Void, Integer, Boolean> {
    final String userName;
    final String password;
    /**
     * Held until the task object is released, so the caller's Context stays referenced while the
     * login runs.
     */
    final Context context;

    AdminLoginTask(String userName, String password, Context context) {
        this.userName = userName;
        this.password = password;
        this.context = context;
    }

    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().loginAsAdmin(userName, password, context);
        return null;
    }
}
