package com.brabebex.digikab.meter.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.brabebex.digikab.meter.android.util.LocationValidator;

/**
 * Forwards events for the GPS provider to the LocationTracker. Disabled or out of service sets fix
 * level 0. Enabled or available sets level 1 and then calls updateFixLevel.
 */
class GpsMeterListener implements LocationListener {

    final LocationTracker tracker;

    GpsMeterListener(final LocationTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Called when the provider is disabled by the user.
     *
     * @param provider the name of the location provider associated with this update.
     */
    @Override
    public void onProviderDisabled(final String provider) {

        Log.d(LocationTracker.TAG, "locationListener onProviderDisabled()");

        // matches() takes the name as a regular expression; with the plain GPS provider name it
        // acts as an equality test, so events from other providers such as network are ignored.
        if (provider.matches(LocationManager.GPS_PROVIDER)) {

            tracker.applyFixLevel(0);
        }
    }

    /**
     * Called when the provider is enabled by the user.
     *
     * @param provider the name of the location provider associated with this update.
     */
    @Override
    public void onProviderEnabled(final String provider) {

        Log.d(LocationTracker.TAG, "locationListener onProviderEnabled()");

        if (provider.matches(LocationManager.GPS_PROVIDER)) {

            // Only the enabled side calls updateFixLevel after setting the level; disabling just
            // drops to 0.
            tracker.applyFixLevel(1);
            tracker.updateFixLevel();
        }
    }

    /**
     * Called when the provider status changes.
     *
     * @param provider the name of the location provider associated with this
     *                 update.
     * @param status   {@link LocationProvider#OUT_OF_SERVICE},
     *                 {@link LocationProvider#TEMPORARILY_UNAVAILABLE} or
     *                 {@link LocationProvider#AVAILABLE}.
     * @param extras   an optional Bundle with provider specific status variables.
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        // Status changes are ignored until the tracker has a callback, and status codes outside
        // the three cases change nothing.
        if (tracker.callback != null) {

            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d(LocationTracker.TAG, "onStatusChanged() OUT_OF_SERVICE");
                    tracker.applyFixLevel(0);
                    break;

                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d(LocationTracker.TAG, "onStatusChanged() TEMPORARILY_UNAVAILABLE");
                    tracker.applyFixLevel(0);
                    break;

                case LocationProvider.AVAILABLE:
                    Log.d(LocationTracker.TAG, "onStatusChanged() AVAILABLE");
                    tracker.applyFixLevel(1);
                    tracker.updateFixLevel();

                    break;
            }
        }
    }

    /**
     * Called when the location has changed.
     *
     * @param location The new location, as a Location object.
     */
    @Override
    public void onLocationChanged(final Location location) {


        //return if location is incorrect
        if (!LocationValidator.isValidLocation(location)) {

            // Invalid fixes are dropped before any tracker state or callback sees them.
            Log.wtf(LocationTracker.TAG, "latitude/longitude is invalid. location = " + location);
            return;
        }

        if (tracker.callback != null) {

            // In network mode GPS fixes still reach the callback, but they are not fed to
            // onLocationReceived.
            if (!tracker.useNetwork) {

                tracker.onLocationReceived(location);
            }
            tracker.callback.onLocation(location);
        }
    }
}
