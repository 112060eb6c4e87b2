package com.zenlafen.ffef;

import java.util.List;

/**
 * Cache entries are keyed by cache type, user GUID and object URL; queued operations are stored
 * per ZenlaFen instance.
 */
public interface FFLocalStorage {

    public void storeDataToCache(byte[] data, String cacheType, String userGUID, String objectURL) throws FFException;

    public byte[] loadDataFromCache(String cacheType, String userGUID, String objectURL) throws FFException;

    /**
     * Takes no object URL, so it applies to a whole cache type and user.
     */
    public void removeDataFromCache(String cacheType, String userGUID) throws FFException;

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
