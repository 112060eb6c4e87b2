/*
 * Registers the device for Google Cloud Messaging on a worker thread. It creates the messaging
 * client only if the data store has none, and caches it there. It then stores the registration id
 * on the data store, registers the notification token and saves the id.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

class GcmRegistrationTask extends AsyncTask<Void, Void, String> {
    final ZenlaFenDataStore dataStore;
    final Context context;

    GcmRegistrationTask(ZenlaFenDataStore dataStore, Context context) {
        this.dataStore = dataStore;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String msg = "";
        try {
            if (dataStore.gcm == null) {
                dataStore.gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
            }
            // An IOException here or in the two steps below skips everything that follows, leaving
            // msg empty.
            dataStore.registrationId = dataStore.gcm.register("YOUR_GCM_SENDER_ID");
            msg = "Device registered, registration id=" + dataStore.registrationId;
            // The registration id is already set on dataStore when this runs.
            dataStore.registerNotificationToken(context);
            dataStore.saveRegistrationId(context, dataStore.registrationId);
        } catch (IOException ex) {
            Log.d("ZenlaFenDataStore", "registerBackground() doInBackground() e = " + ex);
            ex.printStackTrace();
        }

        return msg;
    }
}
