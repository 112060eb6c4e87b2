/*
 * Forwards GPS engine events to LocationService as GPS states. Started and first fix set state 1
 * and stopped sets state 0. Each satellite status update hands the current status to
 * handleGpsStatus, which sets state 3 once more than three satellites are used in the fix.
 */
package com.brabebex.digikab.meter.android.location;

import android.location.GpsStatus;

class GpsStatusListener implements GpsStatus.Listener {

    final LocationService locationService;

    GpsStatusListener(LocationService locationService) {
        this.locationService = locationService;
    }

    @Override
    public void onGpsStatusChanged(int event) {

        if (locationService.locationManager != null) {

            // The status is read before the switch but is used only by the satellite status case.
            final GpsStatus status = locationService.locationManager.getGpsStatus(null);

            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    if (locationService.listener != null) {

                        locationService.setGpsState(1);
                    }
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    if (locationService.listener != null) {

                        locationService.setGpsState(0);
                    }
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:

                    if (locationService.listener != null) {

                        locationService.setGpsState(1);
                    }
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    locationService.handleGpsStatus(status);
                    break;
            }
        }
    }
}
