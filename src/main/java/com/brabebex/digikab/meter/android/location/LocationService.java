package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.brabebex.digikab.meter.android.listeners.LocationCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.splunk.mint.Mint;

/**
 * Singleton around the Play services LocationClient. It passes improving fixes to the listener and
 * tracks the GPS enabled and fix state. The active request's interval is switched between 0 and
 * 500 ms as a fix appears or is lost.
 */
public class LocationService implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();

    private static final LocationService INSTANCE = new LocationService();

    //A request object to use when the app is not active
    private LocationRequest idleRequest;
    //A request object to use when the app is active
    private LocationRequest activeRequest;

    /**
     * setGpsState codes: 0 disabled, 1 enabled, 2 fix lost, 3 fix available.
     */
    private boolean gpsFixAvailable = false;
    private boolean gpsEnabled = false;
    private boolean initialized = false;
    private Context context;
    private Location lastLocation;
    private GpsStatus.Listener gpsStatusListener = null;
    /**
     * This class only clears it. While it is null, GpsStatusListener ignores every event.
     */
    LocationManager locationManager = null;
    /**
     * Must be set through setListener before fixes or state changes arrive, because
     * onLocationChanged and setGpsState call it without a null check.
     */
    LocationCallback listener;

    /**
     * When this flag is set, the high accuracy request is used and the
     * minimum accuracy of each location is checked.
     */
    private boolean active = false;

    /**
     * Creates the GPS status listener.
     */
    private LocationService() {

        gpsStatusListener = new GpsStatusListener(this);
    }

    public static LocationService getInstance() {

        return INSTANCE;
    }

    /**
     * Static, so it outlives stop(); disconnectClient clears it.
     */
    private static LocationClient locationClient;

    /**
     * Counts the satellites used in the fix, and four or more report state 3. Fewer reports
     * nothing, so state 2 never comes from here.
     */
    void handleGpsStatus(final GpsStatus status) {

        int numSatellitesFix = 0;
        int numSatellites = 0;
        final Iterable<GpsSatellite> satellites = status.getSatellites();

        for (final GpsSatellite satellite : satellites) {

            numSatellites++;

            if (satellite.usedInFix()) {
                numSatellitesFix++;
            }
        }

        Log.d(TAG, "numSatellitesFix = " + numSatellitesFix);

        /**
         * More than three satellites used in the fix is taken as a good fix.
         */
        if (numSatellitesFix > 3) {

            Log.d(TAG, "GPS Fix available. Satellites = " + numSatellitesFix);
            setGpsState(3);
        }
    }

    /**
     * Initialize the location service and connect the location client
     */
    public void initialize(final Context context) {

        // A second call before stop() returns without touching the context or the requests.
        Log.d(TAG, "initialize() called");

        if (initialized) {

            Log.d(TAG, "initialize(): already initialized. exiting...");
            return;
        }

        // The idle request asks for balanced-power updates every 300000 ms (5 minutes). The active
        // request asks for high accuracy as fast as possible (interval 0) until a fix raises it to
        // 500 ms.
        this.context = context;

        // Create the LocationRequest object
        idleRequest = LocationRequest.create()
                .setInterval(300000L)
                .setFastestInterval(300000L)
                .setSmallestDisplacement(0.0F)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Create the LocationRequest object
        activeRequest = LocationRequest.create()
                .setInterval(0L)
                .setFastestInterval(0L)
                .setSmallestDisplacement(0.0F)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Both requests must exist before connecting, because onConnected picks one of them.
        connectClient();
        // Set even if the connect attempt threw, so initialize will not retry until stop() is
        // called.
        initialized = true;
    }

    private void connectClient() {

        try {

            // Needs the context from initialize. After stop() it is null, so restart() creates no
            // client.
            if (context != null) {

                locationClient = new LocationClient(context, this, this);

                if (locationClient != null) {

                    locationClient.connect();
                }
            }
        } catch (Exception e) {

            // Failures are sent to Mint and otherwise swallowed.
            Mint.logException(e);
        }
    }

    /**
     * Disconnects first, then unregisters the GPS status listener and clears state so initialize
     * can run again.
     */
    public void stop() {

        try {

            disconnectClient();

            if (locationManager != null &&
                    gpsStatusListener != null) {

                locationManager.removeGpsStatusListener(gpsStatusListener);
            }

            locationManager = null;
            initialized = false;
            active = false;
            context = null;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void disconnectClient() {

        try {

            if (locationClient != null) {

                if (locationClient.isConnected()) {

                    // Updates can be removed only while connected; disconnect runs either way.
                    locationClient.removeLocationUpdates(this);
                }

                locationClient.disconnect();
                locationClient = null;
            }

        } catch (final IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occurred. LocationClient might not be connected anymore");
        } catch (final Exception e) {
            Log.e(TAG, "Exception occurred. LocationClient might not be connected anymore");
        }
    }

    /**
     * Called when the location service has connected successfully. Following this
     * we will actually request for location updates.
     *
     * @param dataBundle
     */
    @Override
    public void onConnected(Bundle dataBundle) {

        if (locationClient != null) {

            if (locationClient.isConnected()) {

                try {

                    // The request is chosen from the active flag at connect time; setActive
                    // restarts the client so that a changed flag is requested again.
                    if (active) {
                        locationClient.requestLocationUpdates(activeRequest, this);
                    } else {
                        locationClient.requestLocationUpdates(idleRequest, this);
                    }

                } catch (final IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException occurred");
                }
            }
        }
    }

    /**
     * Called when the location service has disconnected
     */
    @Override
    public void onDisconnected() {

        Log.d(TAG, "onDisconnected(): Disconnected. Please re-connect.");
    }

    /**
     * onConnected then requests updates again once the new client connects.
     */
    public void restart() {

        disconnectClient();
        connectClient();
    }

    /**
     * Called when location service has failed to connect
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The result goes to AppSettings; no reconnect is attempted here.
        AppSettings.setConnectionResult(connectionResult);
    }

    /**
     * Called when the location client delivers a new location. Better locations
     * are passed to the listener set at
     * {@link com.brabebex.digikab.meter.android.location.LocationService#setListener(LocationCallback)}
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {

        // A zero in either coordinate, not only in both, rejects the fix.
        if (location != null &&
                location.getLatitude() != 0 && location.getLongitude() != 0) {

            Log.d(TAG, "onLocationChanged() " + location.toString());
            Log.d(TAG, "isActive " + active);

            if (active) {
                // In active mode, a fix accurate to 40 m also reports state 3.
                checkMinAccuracy(location);
            }
        } else {

            Log.wtf(TAG, "latitude/longitude is 0. location = " + location);
            return;
        }

        if (isBetterLocation(location, lastLocation)) {

            lastLocation = location;
            // Only fixes that beat lastLocation reach the listener, and the kept fix is the
            // baseline for the next comparison.
            listener.onLocation(lastLocation);
        }
    }

    private void checkMinAccuracy(Location location) {

        if (hasMinAccuracy(location)) {

            Log.d(TAG, "Min Accuracy available.");
            setGpsState(3);
        }
    }

    private boolean hasMinAccuracy(final Location location) {

        final float accuracy = location.getAccuracy();
        Log.d(TAG, "hasMinAccuracy() accuracy = " + accuracy);

        // Accuracy is a radius in metres, e.g. 35.5 passes and 40.1 does not.
        return accuracy <= 40.0F;
    }

    public void setActive(boolean active) {

        this.active = active;
        restart();
    }

    public void setListener(LocationCallback listener) {

        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Updates the flags, adjusts the active interval when the fix changes, then notifies the
     * listener with the same code. This happens for repeated and unknown codes too.
     */
    void setGpsState(int gpsState) {

        switch (gpsState) {

            // GPS enabled
            case 1:
                gpsEnabled = true;
                break;

            // GPS disabled
            case 0:
                gpsEnabled = false;
                break;

            // GPS fix available
            case 3:
                gpsFixAvailable = true;
                Log.d(TAG, "GPS_FIX_AVAILABLE isActive " + active + " interval = " + activeRequest.getInterval());
                // The interval goes from 0 to 500 ms once. Repeated state 3 reports then only
                // notify the listener.
                if (active && activeRequest.getInterval() == 0L) {

                    activeRequest.setInterval(500L);

                    if (locationClient.isConnected()) {

                        // The changed request is registered again so the client uses the new
                        // interval.
                        locationClient.removeLocationUpdates(this);
                        locationClient.requestLocationUpdates(activeRequest, this);
                        Log.d(TAG, "GPS_FIX_AVAILABLE setInterval is 500 now");
                    }
                }
                break;

            // GPS fix not available
            case 2:
                gpsFixAvailable = false;
                Log.d(TAG, "GPS_FIX_NOT_AVAILABLE isActive " + active + " interval = " + activeRequest.getInterval());
                if (active && activeRequest.getInterval() == 500L) {

                    activeRequest.setInterval(0L);

                    if (locationClient.isConnected()) {

                        locationClient.removeLocationUpdates(this);
                        locationClient.requestLocationUpdates(activeRequest, this);
                        Log.d(TAG, "GPS_FIX_NOT_AVAILABLE setInterval is 0 now");
                    }
                }
                break;
        }

        listener.onFixLevelChanged(gpsState);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    boolean isBetterLocation(final Location location, final Location currentBestLocation) {

        // A new location is always better than no location
        boolean betterLocation = true;
        if (currentBestLocation != null) {

            // 120000 ms is two minutes. A fix at least that much newer wins outright, and one that
            // much older loses.
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer) {

                betterLocation = true;

                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {

                betterLocation = false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // A newer fix from the same provider still wins when it is up to 200 m less
                // accurate.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = equalProviders(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    betterLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    betterLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    betterLocation = true;
                } else {
                    betterLocation = false;
                }
            }
        }
        return betterLocation;
    }


    /**
     * Two null providers count as equal.
     */
    private boolean equalProviders(String provider1, String provider2) {
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }
}
