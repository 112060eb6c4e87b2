// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (real names over common.a).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult extends a {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
        super(errorCode);
    }

    public boolean hasResolution() {
        return a();
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        a(activity, requestCode);
    }

    public int getErrorCode() {
        return b();
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + b() + "}";
    }
}
