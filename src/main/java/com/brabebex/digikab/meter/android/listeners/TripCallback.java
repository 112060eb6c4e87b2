package com.brabebex.digikab.meter.android.listeners;

import android.location.Address;

/**
 * What the GPS service tells the meter screen: fare updates, addresses, fix and network status,
 * each start command and the authentication result.
 */
public interface TripCallback {
    void onFareUpdated(String distanceLabel, double distanceFare, long waitSeconds, double waitFare, double surcharge, double speed);
    void onServiceStarted();
    void onAuthenticate(boolean authenticated);
    void onEndAddress(Address address);
    void onStartAddress(Address address);
    void onStatusChanged(int status);
    void setNetworkStatusOnUi(boolean isNetworkConnected);
}
