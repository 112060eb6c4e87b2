/*
 * Value object that pairs an IDType with a string identifier; it can be built through its
 * no-argument constructor and setters, and its equality covers both parts.
 */
package com.zenlafen.ffef;

public class FFNotificationID {

    public FFNotificationID() {
    }

    public FFNotificationID(IDType idType, String idValue) {
        this.idType = idType;
        this.idValue = idValue;
    }

    public static enum IDType {
        IOS, ANDROID, EMAIL
    }

    public IDType getIdType() {
        return this.idType;
    }

    public void setIdType(IDType idType) {
        this.idType = idType;
    }

    private IDType idType;

    public String getIdValue() {
        return this.idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    private String idValue;

    @Override
    public String toString() {
        return "FFNotificationID{" +
                "idType=" + idType +
                ", idValue='" + idValue + '\'' +
                '}';
    }

    /**
     * Equal only when both the type and the value match, so the same string under two types gives
     * two distinct IDs; nulls compare equal to nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FFNotificationID that = (FFNotificationID) o;

        if (idValue != null ? !idValue.equals(that.idValue) : that.idValue != null) return false;
        if (idType != that.idType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null parts contribute 0, so an ID with neither type nor value set hashes to 0.
        int result = idType != null ? idType.hashCode() : 0;
        result = 31 * result + (idValue != null ? idValue.hashCode() : 0);
        return result;
    }
}
