// Stand-in for Play services' shrunk OnConnectionFailedListener (com.google.android.gms.common.d).
package com.google.android.gms.common;

public interface d extends GooglePlayServicesClient.OnConnectionFailedListener {
    /** Implementers override either this or a(ConnectionResult). */
    default void a(a result) {
    }

    default void a(ConnectionResult result) {
        a((a) result);
    }

    @Override
    default void onConnectionFailed(ConnectionResult result) {
        a(result);
    }
}
