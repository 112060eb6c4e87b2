/*
 * Runs with the outcome of an authentication attempt. It first closes any progress dialog the
 * fragment is showing. On success it asks the Application to start services and sync. On failure
 * it logs the failure message and sends the user to the login screen.
 */
package com.brabebex.digikab.meter.android;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

class AuthenticationRunnable implements Runnable {
    final GPSMeterFragment fragment;
    final boolean authenticated;
    final FragmentActivity activity;

    AuthenticationRunnable(GPSMeterFragment fragment,
                           boolean authenticated,
                           FragmentActivity activity) {
        this.fragment = fragment;
        this.authenticated = authenticated;
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d(GPSMeterFragment.logTag, "onAuthenticate() called. authenticated = " + authenticated);

        // The field is set to null after dismissing, so a later run finds no dialog and skips this
        // step.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        if (authenticated) {
            // The activity's application object must be this app's Application class for the cast
            // to succeed.
            Application app = (Application) activity.getApplication();
            app.startServicesAndSync();
        } else {
            Log.e(GPSMeterFragment.logTag, fragment.getString(R.string.authentication_failed_msg));
            fragment.navigateToLogin();
        }
    }
}
