// Stand-in for Play services' shrunk GooglePlayServicesUtil (com.google.android.gms.common.g).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class g {
    /** getErrorDialog: none for success, else a plain notice of the error code. */
    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Location services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
