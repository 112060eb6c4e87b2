/*
 * Reports whether the data came from the cache and exposes it as a list, one object or raw bytes;
 * the null-response flag setter chains.
 */
package com.zenlafen.ffef;

import java.util.List;

/**
 * The result of FFReadRequest.execute(), from the network or from the cache.
 */
public interface FFReadResponse extends FFResponse {
    boolean responseCameFromCache();
    FFReadResponse setNullResponseAllowed(boolean nullResponseAllowed);
    boolean isNullResponseAllowed();
    <T> List<T> getObjs() throws FFException;
    <T> T getObj() throws FFException;
    byte[] getRawResponse() throws FFException;
}
