/*
 * Maps GPS engine events to fix levels on a LocationTracker. Started, first fix and every
 * satellite status update apply level 1 and then call updateFixLevel, while stopped applies level
 * 0 with no update. Nothing happens unless the tracker has a location manager, and level changes
 * are skipped while its callback is null.
 */
package com.brabebex.digikab.meter.android.location;

import android.location.GpsStatus;
import android.util.Log;

class GpsEventListener implements GpsStatus.Listener {

    final LocationTracker tracker;

    GpsEventListener(final LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGpsStatusChanged(int event) {

        if (tracker.locationManager != null) {

            tracker.locationManager.getGpsStatus(null);

            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d(LocationTracker.TAG, "gpsStatusListener GPS_EVENT_STARTED");
                    if (tracker.callback != null) {

                        tracker.applyFixLevel(1);
                        tracker.updateFixLevel();
                    }
                    break;

                // Stopped is the only event that lowers the level, and the only one not followed
                // by updateFixLevel.
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d(LocationTracker.TAG, "gpsStatusListener GPS_EVENT_STOPPED");
                    if (tracker.callback != null) {

                        tracker.applyFixLevel(0);
                    }
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d(LocationTracker.TAG, "gpsStatusListener GPS_EVENT_FIRST_FIX");
                    if (tracker.callback != null) {

                        tracker.applyFixLevel(1);
                        tracker.updateFixLevel();
                    }
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (tracker.callback != null) {

                        tracker.applyFixLevel(1);
                        tracker.updateFixLevel();
                    }
                    break;
            }
        }
    }
}
