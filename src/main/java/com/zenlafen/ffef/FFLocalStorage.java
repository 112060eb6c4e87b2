package com.zenlafen.ffef;

import java.util.List;

/**
 * Cache entries are keyed by cache key and user GUID and carry a tag; queued operations are stored
 * per ZenlaFen instance.
 */
public interface FFLocalStorage {

    public void storeDataToCache(byte[] data, String cacheKey, String tag, String userGuid) throws FFException;

    public byte[] loadDataFromCache(String cacheKey, String tag, String userGuid) throws FFException;

    /**
     * Takes no tag, so it removes the entry whatever its tag.
     */
    public void removeDataFromCache(String cacheKey, String userGuid) throws FFException;

    public void wipeCache() throws FFException;

    public void wipeQueuedOperations() throws FFException;

    /**
     * Unlike the other wipe methods, this one declares no checked exception.
     */
    public void wipeAllData();

    public List<FFQueuedOperation> loadQueuedOperationsFromLocalStorage(ZenlaFen zenlaFen) throws FFException;

    public void storeQueuedOperationToLocalStorage(ZenlaFen zenlaFen, FFQueuedOperation operation) throws FFException;

    public void removeQueuedOperationFromLocalStorage(ZenlaFen zenlaFen, FFQueuedOperation operation) throws FFException;

    public boolean isDebug();

    public FFLocalStorage setDebug(boolean debug);
}
