// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil (real names over common.g).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil extends g {
    /** The stand-in location client needs only the platform location service. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return a(errorCode, activity, requestCode);
    }
}
