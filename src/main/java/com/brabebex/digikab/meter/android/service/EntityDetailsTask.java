/*
 * Sends the user's company name and contact number to ZenlaFenDataStore.setEntityDetails on a
 * background thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Fire-and-forget call to setEntityDetails; there is no onPostExecute, so the caller never learns
 * the outcome.
 */
final class EntityDetailsTask extends AsyncTask<Void, Integer, Boolean> {
    final String userName;
    final String companyName;
    final String contactNumber;

    /**
     * All three strings go to setEntityDetails unchanged and in this order; nothing is trimmed or
     * checked here.
     */
    EntityDetailsTask(String userName, String companyName, String contactNumber) {
        this.userName = userName;
        this.companyName = companyName;
        this.contactNumber = contactNumber;
    }

    /**
     * Runs on the AsyncTask worker thread, so callServer must not touch views.
     */
    protected Boolean doInBackground(Void... none) {
        return callServer();
    }

    /**
     * Always returns null; the Boolean result type carries nothing.
     */
    protected Boolean callServer() {
        ZenlaFenDataStore.getInstance().setEntityDetails(userName, companyName, contactNumber);
        return null;
    }
}
