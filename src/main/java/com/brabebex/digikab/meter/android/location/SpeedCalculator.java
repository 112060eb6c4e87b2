/*
 * Turns a stream of locations into a per-update distance and a smoothed speed. updateLocation only
 * stores the first location. For each later one it measures the segment distance, records a speed
 * sample filtered against the current median, and takes the median of the buffered samples. It
 * then reports the distance and then the speed through the same onNumber callback.
 */
package com.brabebex.digikab.meter.android.location;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.NumberListener;

import java.util.ArrayList;
import java.util.Collections;

public class SpeedCalculator {

    private static final SpeedCalculator INSTANCE = new SpeedCalculator();

    private final String tag = this.getClass().getSimpleName();

    private Location lastLocation;
    /**
     * Holds the distance in meters of the latest segment only. It is reset on each update rather
     * than added up, so getDistance returns only the last step.
     */
    private float distance = 0;
    private long lastTime = 0;

    private final ArrayList<Float> speeds = new ArrayList<Float>();
    private float medianSpeed;

    public SpeedCalculator() {

        lastTime = SystemClock.uptimeMillis();
    }

    public double getDistance() {
        return distance;
    }

    /**
     * An even count averages the two middle values: sorted [2, 4, 6, 8] gives (4 + 6) / 2 = 5. An
     * odd count takes the middle value: [1, 3, 9] gives index 1, which is 3. With no samples the
     * previous median is reused.
     */
    float computeMedianSpeed() {
        Collections.sort(speeds);
        float newSpeed = 0f;
        int len = speeds.size();

        if (len == 0) {

            newSpeed = medianSpeed;

        } else {

            if (len % 2 == 0) {
                newSpeed = (speeds.get((len / 2) - 1) + speeds.get(len / 2)) / 2;
            } else {
                newSpeed = speeds.get(((len + 1) / 2) - 1);
            }

            //clear it since we're done with them.
            speeds.clear();
            medianSpeed = newSpeed;
            Log.i("Median", Float.toString(newSpeed));
        }

        return medianSpeed;
    }

    public void updateLocation(Location location, NumberListener callback) {

        if (lastLocation == null) {

            lastLocation = location;
            lastTime = SystemClock.uptimeMillis();

        } else {
            double d = computeDistance(location);
            // This must follow computeDistance, because the fallback speed in recordSpeed divides
            // the new distance field by the time since lastTime.
            recordSpeed(location);
            float s = computeMedianSpeed();

            callback.onNumber(d);
            callback.onNumber(s);

            lastLocation = location;
            lastTime = SystemClock.uptimeMillis();
        }
    }

    private double computeDistance(Location location) {

        distance = 0f;

        if (lastLocation != null) {

            if (location != null) {

                if (location.getLongitude() != lastLocation.getLongitude()
                        || location.getLatitude() != lastLocation.getLatitude()) {

                    distance = distanceMeters(
                            lastLocation.getLatitude(), lastLocation.getLongitude(),
                            location.getLatitude(), location.getLongitude());
                }
            }
        }

        Log.i(tag, "distance = " + Float.toString(distance));

        return distance;
    }

    private void recordSpeed(Location location) {

        if (location.hasSpeed() && lastLocation.hasSpeed()) {

            float speed = (location.getSpeed() + lastLocation.getSpeed()) / 2;

            // Samples more than 20 m/s away from the current median are dropped. Because
            // medianSpeed starts at 0, early samples must be below 20 m/s to be kept.
            if (Math.abs(speed - medianSpeed) < 20) {

                Log.i("GPS Speed", Float.toString(speed));
                speeds.add(speed);
            }

        } else {

            //If the speed is not available, then calculate it.
            float deltaMillis = (SystemClock.uptimeMillis() - lastTime);

            if (deltaMillis > 0) {

                // Meters per millisecond times 1000 gives m/s; for example, 50 m over 5000 ms is
                // 10 m/s.
                float speed = (distance / deltaMillis) * 1000;

                if (Math.abs(speed - medianSpeed) < 20) {

                    Log.i("Calculated Speed", Float.toString(speed));
                    speeds.add(speed);
                }
            }
        }
    }

    private float distanceMeters(double startLatitude, double startLongitude,
                                 double endLatitude, double endLongitude) {
        float distance = 0f;
        try {
            float[] results = new float[3];
            Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
            distance = results[0];
        } catch (Exception ex) {

        }
        return distance;
    }
}
