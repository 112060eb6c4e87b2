/*
 * Each cache flag has a getter beside its chaining setter, and only the four cache setters declare
 * FFNoLocalStorageException, so cache choices are where missing local storage surfaces.
 */
package com.zenlafen.ffef;

import com.zenlafen.ffef.impl.FFNoLocalStorageException;

import java.net.URL;

/**
 * This is a builder for one read. The cache options and query name are set first, then one
 * prepare* call picks the target, and execute() runs it. Each method returns FFReadRequest so
 * calls chain.
 */
public interface FFReadRequest extends FFRequest {
    boolean isCacheResponse();
    /**
     * Declared to throw whatever value is passed, so callers must handle the exception even when
     * turning a flag off.
     */
    FFReadRequest setCacheResponse(boolean cacheResponse) throws FFNoLocalStorageException;
    boolean isUseCachedOnly();
    FFReadRequest setUseCachedOnly(boolean useCachedOnly) throws FFNoLocalStorageException;
    boolean isUseCachedIfCached();
    FFReadRequest setUseCachedIfCached(boolean useCachedIfCached) throws FFNoLocalStorageException;
    boolean isUseCachedIfOffline();
    FFReadRequest setUseCachedIfOffline(boolean useCachedIfOffline) throws FFNoLocalStorageException;
    String getQueryName();
    FFReadRequest setQueryName(String queryName);
    FFReadRequest prepareGetFromURL(URL url);
    FFReadRequest prepareGetFromUri(String uri);
    FFReadRequest prepareGetFromCollection(String collection);
    FFReadRequest prepareGetFromExtension(String extension);
    /**
     * The grab bag prepares are the only prepare calls declared to throw, so errors can surface
     * before execute().
     */
    FFReadRequest prepareGrabBagGetAll(Object grabBagOwner, String grabBagName) throws FFException;
    FFReadRequest prepareGrabBagGetAllForQuery(Object grabBagOwner, String grabBagName, String query) throws FFException;
    FFReadResponse execute() throws FFException;
}
