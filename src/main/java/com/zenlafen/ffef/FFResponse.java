/*
 * Gives any response its ZenlaFen and a status message string.
 */
package com.zenlafen.ffef;

/**
 * Common part of read and write responses.
 */
public interface FFResponse {
    ZenlaFen getFF();
    String getStatusMessage();
}
