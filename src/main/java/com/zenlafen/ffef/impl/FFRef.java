/*
 * Mutable reference holder in which name, type and url define identity, while the value rides
 * along unmapped and outside equals and hashCode.
 */
package com.zenlafen.ffef.impl;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A named reference from one object to another ("FFO") or to a blob ("FFB"), by URL. The value
 * is the referenced object while it is serialized; it never goes on the wire.
 */
public class FFRef {
    private String name;
    private String type;
    private String url;
    private Object value;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public FFRef() {
    }

    public FFRef(String name, String type, String url, Object value) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonIgnore
    public Object getValue() {
        return value;
    }

    @JsonIgnore
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Compares name, type and url, treating null as a value, so two refs to the same URL are equal
     * even when their values differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FFRef that = (FFRef) o;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier hash over the same three fields, which keeps it consistent with
        // equals; all three null gives 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the value, so printing a ref never formats the referenced object.
        return "FFRef{name='" + name + "', type='" + type + "', url='" + url + "'}";
    }
}
