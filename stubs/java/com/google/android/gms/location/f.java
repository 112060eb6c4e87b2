// Stand-in for Play services' shrunk LocationListener (com.google.android.gms.location.f).
package com.google.android.gms.location;

import android.location.Location;

public interface f extends LocationListener {
    void a(Location location);

    @Override
    default void onLocationChanged(Location location) {
        a(location);
    }
}
