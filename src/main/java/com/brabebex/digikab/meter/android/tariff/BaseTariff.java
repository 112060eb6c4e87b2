/*
 * Declares the tariff values every subclass must store, such as fares, distances, wait charges,
 * night charges, provider and phone numbers. It also exposes them a second time under other names
 * that simply call those abstract accessors. Identity and unit fields live in this class:
 * serverId, cityId and rowId are plain storage, and getFareUnit rewrites a stored "rs" unit to the
 * "`" glyph. Callers may use either naming, because both read the same underlying value.
 */
package com.brabebex.digikab.meter.android.tariff;

/**
 * Base for tariffs. Fare fields are abstract, while ids and units are stored here with defaults.
 */
public abstract class BaseTariff {
    public abstract int getFreeWaitTime();

    public abstract void setFreeWaitTime(int freeWaitTime);

    public abstract Double getMinDistance();

    public abstract void setMinDistance(Double minDistance);

    public abstract Double getFarePerUnit();

    public abstract void setFarePerUnit(Double farePerUnit);

    public abstract Double getWaitChargePerUnit();

    public abstract void setWaitChargePerUnit(Double waitChargePerUnit);

    public abstract Double getWaitChargePerMinute();

    public abstract String getNightChargesEndTime();

    public abstract String getNightChargesStartTime();

    public abstract int getNightChargesPercent();

    public abstract String getPhoneNumbers();

    public abstract String getServiceProvider();

    public abstract void setServiceProvider(String serviceProvider);

    public abstract Double getMinFare();

    public abstract void setMinFare(Double minFare);

    public abstract void setNightChargesPercent(int nightChargesPercent);

    public abstract void setPhoneNumbers(String phoneNumbers);

    public abstract void setNightChargesStartTime(String nightChargesStartTime);

    public abstract void setNightChargesEndTime(String nightChargesEndTime);

    public abstract void setCity(String city);

    /**
     * Alias of getMinDistance, the distance that the minimum fare covers, which
     * FareRecordAdapter's row text also shows.
     */
    public Double getBaseDistance() {
        return getMinDistance();
    }

    public Double getBaseFare() {
        return getMinFare();
    }

    public Double getDistanceRate() {
        return getFarePerUnit();
    }

    /**
     * getFreeMinutes and getFreeWaitMinutes both return getFreeWaitTime, so the two can never
     * differ.
     */
    public int getFreeMinutes() {
        return getFreeWaitTime();
    }

    public int getFreeWaitMinutes() {
        return getFreeWaitTime();
    }

    /**
     * Reads getWaitChargePerMinute, not getWaitChargePerUnit, which getMinuteRate uses below.
     */
    public Double getExcessMinuteRate() {
        return getWaitChargePerMinute();
    }

    // hourly wait charge, compared with a speed per hour
    public Double getMinuteRate() {
        return getWaitChargePerUnit();
    }

    /**
     * getId and getKey both return getServerId, so a subclass overriding getServerId changes all
     * three.
     */
    public String getId() {
        return getServerId();
    }

    public String getKey() {
        return getServerId();
    }

    /**
     * The display name is the service provider string.
     */
    public String getName() {
        return getServiceProvider();
    }

    /**
     * A flat rate is stored as the minimum fare, so getMinFare and getBaseFare return it
     * afterwards.
     */
    public void setFlatRate(Double flatRate) {
        setMinFare(flatRate);
    }

    /**
     * Subclasses can override getServerId/setServerId and bypass this field, as CustomTariff does.
     */
    private String serverId;
    /**
     * cityId and rowId have no abstract counterparts and are only stored here; rowId starts at 0.
     */
    private String cityId;
    private int rowId;
    /**
     * Defaults to the same glyph getFareUnit substitutes for "rs", so an unset unit reads like a
     * converted one.
     */
    private String fareUnit = "`";
    /**
     * getDistanceUnit returns it unchanged; unlike fareUnit, it is never rewritten on read.
     */
    private String distanceUnit = "Km";

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    // "rs" is shown with the "`" glyph
    public String getFareUnit() {
        // The match ignores case, so "RS" and "Rs" are replaced too, and the field itself is
        // overwritten on read. setFareUnit must not be given null, since toLowerCase runs on it
        // here.
        if (fareUnit.toLowerCase().equals("rs")) {
            fareUnit = "`";
        }
        return fareUnit;
    }

    public void setFareUnit(String fareUnit) {
        this.fareUnit = fareUnit;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
