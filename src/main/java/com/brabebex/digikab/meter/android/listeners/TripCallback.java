package com.brabebex.digikab.meter.android.listeners;

import android.location.Address;

/**
 * Trip lifecycle events, from start through cancel or finish, plus status changes.
 */
public interface TripCallback {
    void onTripStarted(String tripId, double lat, long counter, double fare, double speed, double distance);
    void onTripCancelled();
    void onTripFinished(boolean isIdle);
    void onEndAddress(Address address);
    void onStartAddress(Address address);
    void onStatusChanged(int status);
    void setGpsStatusOnUi(boolean isNetworkConnected);
}
