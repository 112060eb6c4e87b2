/*
 * Keeps the user name, password and Context from construction and passes them to login on the
 * ZenlaFenDataStore singleton, with false placed between password and context. Without an
 * onPostExecute override, the task itself hands no login outcome to any caller.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs login in the background with the third argument fixed to false; nothing is reported back
 * and the task always yields null.
 */
final class LoginTask extends AsyncTask<Void, Integer, Boolean> {
    final String userName;
    final String password;
    final Context context;

    LoginTask(String userName, String password, Context context) {
        this.userName = userName;
        this.password = password;
        this.context = context;
    }

    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().login(userName, password, false, context);
        return null;
    }
}
