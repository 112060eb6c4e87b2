/*
 * Closes out a metered trip by sending createTrip the trip's endpoints and formatted addresses. It
 * also sends the service's current distance, fare, waiting time, waiting fare, surcharge and
 * tariff key. It then resets the service whether or not the trip was sent.
 */
package com.brabebex.digikab.meter.android.service;

import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.vo.ff.Booking;

class TripUpdateRunnable implements Runnable {
    final GPSService service;
    final Handler handler;
    final Location startLocation;
    final Location endLocation;
    final Address startAddress;
    final Address endAddress;
    final Booking booking;

    TripUpdateRunnable(GPSService service, Handler handler, Location startLocation, Location endLocation, Address startAddress, Address endAddress, Booking booking) {
        this.service = service;
        this.handler = handler;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.booking = booking;
    }

    @Override
    public void run() {
        Log.d(GPSService.TAG, "startTripOperationInProgress is: " + AppSettings.tripInProgress);
        // Drops any other queued runs of this runnable on the handler.
        handler.removeCallbacks(this);
        if (startLocation != null && endLocation != null) {
            // The meter values are read here, before service.reset below. The double values are
            // narrowed to float, and NoOpCallback discards the created trip.
            ServiceApi.createTrip(AppSettings.cabId, startLocation, endLocation, AppUtils.formatAddressLines(startAddress), AppUtils.formatAddressLines(endAddress), (float) service.getDistance(), (float) service.getFare(), service.getWaitSeconds(), (float) service.getWaitFare(), (float) service.getSurcharge(), service.getTariff().getKey(), booking, new NoOpCallback(this));
            // The booking is done with this trip; later trips are street hails until another booking starts one.
            AppSettings.currentBooking = null;
        } else {
            Log.e(GPSService.TAG, "can't create/update trip. startLocation or endLocation is null");
        }
        // Runs even when a location is null, so the service is reset without a trip being sent.
        service.reset();
    }
}
