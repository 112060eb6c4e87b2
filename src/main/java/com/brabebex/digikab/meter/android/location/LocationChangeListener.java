/*
 * Adapts the platform LocationListener to LocationTracker: each fix goes first to the tracker,
 * then to its optional callback. Status and provider changes are ignored.
 */
package com.brabebex.digikab.meter.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each platform fix to the tracker's fix check and on to its callback.
 */
class LocationChangeListener implements LocationListener {

    final LocationTracker tracker;

    LocationChangeListener(final LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The callback runs only after onLocationReceived has returned for the same fix.
        tracker.onLocationReceived(location);
        // callback may be null; then only the tracker gets the fix.
        if (tracker.callback != null) {
            tracker.callback.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
