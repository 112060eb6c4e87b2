/*
 * Mutable pair of doubles for one position, filled either by the two-argument constructor or by
 * the setters.
 */
package com.zenlafen.ffef;

/**
 * A point on the earth, sent as {"clazz":"FFGeoLocation","latitude":..,"longitude":..}.
 */
public class FFGeoLocation {
    private double latitude;
    private double longitude;

    public FFGeoLocation() {
    }

    /**
     * No range check: any double, including NaN or a latitude past 90, is stored.
     */
    public FFGeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Latitude comes first, e.g. FFGeoLocation{1.5,-2.0}.
        return "FFGeoLocation{" + latitude + "," + longitude + "}";
    }
}
