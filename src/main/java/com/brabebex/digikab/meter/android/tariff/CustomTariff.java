/*
 * Keeps one tariff's values in its own fields by overriding most of BaseTariff's accessors.
 * setRowId, setCityId, setDistanceUnit, setFareUnit and getCity are not overridden, so those still
 * go through BaseTariff. The per-minute wait charge can be derived on demand from the per-unit
 * wait charge.
 */
package com.brabebex.digikab.meter.android.tariff;

/**
 * Concrete BaseTariff whose fields start non-null, as zeros, empty strings or "0" times. A tariff
 * built without a row, or from an empty cursor, still returns usable values.
 */
public class CustomTariff extends BaseTariff {
    /**
     * Stands in for BaseTariff's serverId. Both accessors are overridden, so reads and writes for
     * this class never touch the base field.
     */
    private String customServerId = "";
    /**
     * Used when no row sets a city, as in a tariff built without a cursor.
     */
    private String city = "Custom";
    private String serviceProvider = "";
    private int freeWaitTime = 0;
    /**
     * The Double fields are boxed, so they stay non-null only as long as no setter is given null;
     * getWaitChargePerMinute unboxes waitChargePerUnit and waitChargePerMinute.
     */
    private Double minDistance = 0D;
    private int reserved1 = 0;
    private int reserved2 = 0;
    private Double farePerUnit = 0D;
    private Double waitChargePerUnit = 0D;
    private Double minFare = 0D;
    private Double reserved3 = 0D;
    private Double waitChargePerMinute = 0D;
    private int nightChargesPercent = 0;
    private String phoneNumbers = "";
    /**
     * Night-charge times default to the string "0", not an empty string.
     */
    private String nightChargesEndTime = "0";
    private String nightChargesStartTime = "0";

    @Override
    public String getServerId() {
        return customServerId;
    }

    @Override
    public void setServerId(String serverId) {
        this.customServerId = serverId;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public int getFreeWaitTime() {
        return freeWaitTime;
    }

    @Override
    public void setFreeWaitTime(int freeWaitTime) {
        this.freeWaitTime = freeWaitTime;
    }

    @Override
    public Double getMinDistance() {
        return minDistance;
    }

    @Override
    public void setMinDistance(Double minDistance) {
        this.minDistance = minDistance;
    }

    @Override
    public Double getFarePerUnit() {
        return farePerUnit;
    }

    @Override
    public void setFarePerUnit(Double farePerUnit) {
        this.farePerUnit = farePerUnit;
    }

    @Override
    public Double getMinFare() {
        return minFare;
    }

    @Override
    public void setMinFare(Double minFare) {
        this.minFare = minFare;
    }

    @Override
    public int getNightChargesPercent() {
        return nightChargesPercent;
    }

    @Override
    public void setNightChargesPercent(int nightChargesPercent) {
        this.nightChargesPercent = nightChargesPercent;
    }

    @Override
    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    // derived from the per-unit wait charge when not set explicitly
    @Override
    public Double getWaitChargePerMinute() {
        // Recomputes only while the stored value is exactly 0. With waitChargePerUnit 3.0 it
        // stores 3.0 / 60 = 0.05 and returns it, and later calls keep returning 0.05 even if the
        // per-unit charge changes. A non-zero value that was set explicitly is returned as it is.
        if (waitChargePerMinute == 0 && getWaitChargePerUnit() > 0) {
            setWaitChargePerMinute(getWaitChargePerUnit() / 60D);
        }
        return waitChargePerMinute;
    }

    public void setWaitChargePerMinute(Double waitChargePerMinute) {
        this.waitChargePerMinute = waitChargePerMinute;
    }

    @Override
    public Double getWaitChargePerUnit() {
        return waitChargePerUnit;
    }

    @Override
    public void setWaitChargePerUnit(Double waitChargePerUnit) {
        this.waitChargePerUnit = waitChargePerUnit;
    }

    @Override
    public String getNightChargesStartTime() {
        return nightChargesStartTime;
    }

    @Override
    public void setNightChargesStartTime(String nightChargesStartTime) {
        this.nightChargesStartTime = nightChargesStartTime;
    }

    @Override
    public String getNightChargesEndTime() {
        return nightChargesEndTime;
    }

    @Override
    public void setNightChargesEndTime(String nightChargesEndTime) {
        this.nightChargesEndTime = nightChargesEndTime;
    }
}
