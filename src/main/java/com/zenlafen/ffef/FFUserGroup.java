/*
 * Holds only a ZenlaFen handle, which JSON binding never sets.
 */
package com.zenlafen.ffef;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A backend group of users.
 */
public class FFUserGroup {
    private ZenlaFen ff;

    @JsonIgnore
    public void setFF(ZenlaFen ff) {
        this.ff = ff;
    }
}
