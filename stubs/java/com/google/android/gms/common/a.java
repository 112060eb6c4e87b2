// Stand-in for Play services' shrunk ConnectionResult (com.google.android.gms.common.a).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class a {
    private final int errorCode;

    public a(int errorCode) {
        this.errorCode = errorCode;
    }

    /** hasResolution: this stand-in never has a resolution to offer. */
    public boolean a() {
        return false;
    }

    /** startResolutionForResult. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }

    /** getErrorCode. */
    public int b() {
        return errorCode;
    }
}
