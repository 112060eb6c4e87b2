// Stand-in for Play services' shrunk LocationClient (com.google.android.gms.location.e).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

public class e extends LocationClient {

    public e(Context context, c connectionCallbacks, d failedListener) {
        super(context, connectionCallbacks, failedListener);
    }

    /** connect. */
    public void b() {
        connect();
    }

    /** disconnect. */
    public void c() {
        disconnect();
    }

    /** getLastLocation. */
    public Location a() {
        return getLastLocation();
    }

    /** requestLocationUpdates. */
    public void a(LocationRequest request, f listener) {
        requestLocationUpdates(request, listener);
    }

    /** removeLocationUpdates. */
    public void a(f listener) {
        removeLocationUpdates(listener);
    }

    /** Drops the updates by disconnecting. */
    public void stopLocationUpdates() {
        disconnect();
    }

    /** Connects again: the connection callback asks for a location anew. */
    public void startLocationUpdates() {
        connect();
    }
}
