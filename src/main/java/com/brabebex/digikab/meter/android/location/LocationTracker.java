/*
 * Runs location updates for a service, tracks how good the current fix is and reports fix levels
 * to a LocationCallback. startTracking gets the LocationManager, requests updates and schedules
 * LocationRefreshRunnable. That runnable removes and re-requests updates every three seconds until
 * a level 3 fix cancels it. Level 3 comes from more than two GPS satellites or a location accurate
 * to 40 metres or better; two or fewer satellites give level 2. stopTracking removes the listeners
 * and the refresh and clears the manager, so the next startTracking fetches it again.
 */
package com.brabebex.digikab.meter.android.location;

import android.app.Service;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.brabebex.digikab.meter.android.listeners.LocationCallback;

import java.util.List;

public class LocationTracker {

    private static final LocationTracker INSTANCE = new LocationTracker();
    static final String TAG = LocationTracker.class.getSimpleName();

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, and the refresh
     * runnable runs on that thread.
     */
    final Handler handler = new Handler();
    private final Runnable refreshRunnable = new LocationRefreshRunnable(this);

    /**
     * Changed only through applyFixLevel: level 3 sets it and level 2 clears it.
     */
    public boolean hasAccurateFix = false;
    private boolean gpsFallback = false;

    /**
     * Remembered so refreshUpdates re-requests updates with the same provider choice.
     */
    boolean useNetwork = true;
    LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private GpsStatus.Listener gpsStatusListener = null;
    LocationCallback callback = null;

    private int attemptCount = 0;

    private LocationTracker() {
        locationListener = new LocationChangeListener(this);
        gpsStatusListener = new GpsEventListener(this);
    }

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts location updates and a periodic refresh of them.
     */
    void startTracking(Service service, boolean network) {
        this.useNetwork = network;

        // schedule updates to see if gps fix & better accuracy is being acquired yet
        if (locationManager == null) {
            // Kept across refreshes; stopTracking nulls it, and refreshUpdates does nothing while
            // it is null.
            locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        }
        handler.postDelayed(refreshRunnable, 3 * 1000); // every 3 seconds

        // The refresh is posted before updates are requested, so the first refresh comes three
        // seconds after this call.
        requestUpdates(network);
    }

    /**
     * Request location updates.
     *
     * @param network set to true to use the network provider
     */
    private void requestUpdates(boolean network) {
        LocationManager lm = locationManager;
        // With GPS on, one provider is used: network at a five-minute minimum interval, or GPS
        // every 500 ms. With GPS off, every enabled provider is used at 500 ms and no satellite
        // status listener is added.
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String provider;

        if (isGPSEnabled) {
            // Sends level 2 or 3 to the callback right away, so setCallback must be called before
            // tracking starts.
            updateFixLevel();
            lm.addGpsStatusListener(gpsStatusListener);

            if (network) {
                provider = LocationManager.NETWORK_PROVIDER;
                lm.requestLocationUpdates(provider, 5 * 60 * 1000 /* min 5 mins */,
                        0, locationListener);
            } else {
                provider = LocationManager.GPS_PROVIDER;
                lm.requestLocationUpdates(provider, 500 /* min ms */, 0 /* min metre*/,
                        locationListener);
            }

        } else {
            // request updates from every enabled provider
            List<String> providers = lm.getProviders(true);
            // If no provider is enabled the list is empty and no updates are requested at all.
            for (String name : providers) {
                provider = name;
                lm.requestLocationUpdates(provider, 500 /* min time ms between updates */,
                        0 /* min metre change */,
                        locationListener);
            }
        }
    }

    /**
     * Example: four visible satellites give level 3 and stop the refresh; two give level 2.
     */
    final void updateFixLevel() {
        if (countSatellites() > 2) {
            applyFixLevel(3);
        } else {
            applyFixLevel(2);
        }
    }

    private int countSatellites() {
        int count = 0;
        if (locationManager != null) {
            // Passing null asks for a new GpsStatus; every listed satellite is counted, whether or
            // not it is used in the fix.
            GpsStatus status = locationManager.getGpsStatus(null);
            for (@SuppressWarnings("unused") GpsSatellite s : status.getSatellites()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Each step is guarded and any exception is only printed, so a second call, or one before
     * startTracking, has no further effect.
     */
    public void stopTracking() {
        try {
            if (locationManager != null) {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                if (gpsStatusListener != null) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                }
            }
            handler.removeCallbacks(refreshRunnable);
            locationManager = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restarts in GPS mode regardless of the earlier network choice, which is overwritten.
     */
    public void reconnect(Service service) {
        stopTracking();

        Log.d(TAG, "reconnectActive()");
        startTracking(service, false);
    }

    public void onServiceDestroyed(Service service) {
        stopTracking();
    }

    /**
     * Drops the current requests and asks again with the saved provider choice, which also reruns
     * the satellite count when GPS is on.
     */
    public void refreshUpdates() {
        try {
            if (locationManager != null && locationListener != null) {
                // remove location updates and request them again
                locationManager.removeUpdates(locationListener);
                requestUpdates(useNetwork);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 0 and 1 clear and set the fallback flag, 2 and 3 clear and set the accurate fix flag
    void applyFixLevel(int level) {
        // Any level, including values outside 0 to 3, is still forwarded to the callback after the
        // switch.
        switch (level) {
            case 0:
                gpsFallback = false;
                break;
            case 1:
                gpsFallback = true;
                break;
            case 2:
                hasAccurateFix = false;
                break;
            case 3:
                // Level 3 stops the periodic refresh until a new startTracking schedules it again.
                hasAccurateFix = true; // cancel the attempt to refresh updates
                handler.removeCallbacks(refreshRunnable);
                break;
        }
        callback.onFixLevelChanged(level);

    }


    /**
     * A location less accurate than 40 metres changes nothing: the level is not lowered and the
     * refresh keeps running.
     */
    void onLocationReceived(Location loc) {
        if (isAccuracyAcceptable(loc)) {
            applyFixLevel(3);
        } else {
            Log.d(TAG, "Min Accuracy NOT available.");
        }
    }


    private boolean isAccuracyAcceptable(Location l) {
        // Example: an accuracy of 40.0 passes and 40.5 does not; getAccuracy returns 0 when no
        // accuracy is known, which passes.
        return l.getAccuracy() <= 40.0F;
    }

    /**
     * A null argument is ignored, so the callback cannot be cleared through this method.
     */
    public void setCallback(LocationCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }


}
