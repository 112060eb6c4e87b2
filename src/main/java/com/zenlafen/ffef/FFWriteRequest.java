/*
 * Builds one server write step by step: ZenlaFen's helpers get a fresh request from
 * newWriteRequest(), call one prepare* method to pick the target and payload, may apply setters,
 * then call execute() and read the result from the FFWriteResponse. The OrQueueIfOffline helpers
 * set queueWhenOffline to true before execute() and then read getQueuedOperation() instead of the
 * objects.
 */
package com.zenlafen.ffef;

import com.zenlafen.ffef.impl.FFNoLocalStorageException;

import java.util.List;

/**
 * This is a builder for one write. A prepare* call picks the operation, the setters adjust it, and
 * execute() sends it. Each method returns FFWriteRequest so calls chain, as ZenlaFen uses them.
 */
public interface FFWriteRequest extends FFRequest {
    String getSessionId();
    String getUserGuid();
    boolean isQueueWhenOffline();
    boolean isStoreToCacheWhenComplete();
    /**
     * ZenlaFen.createObjAtUri reads the created object back through getObj() on the response.
     */
    FFWriteRequest prepareCreateObjAtUri(Object object, String collRef) throws FFException;
    /**
     * Unlike the other writes, ZenlaFen reads this result as a list through getObjs().
     */
    FFWriteRequest preparePostObjToExtension(Object object, String extensionUri) throws FFException;
    FFWriteRequest prepareUpdateObjAtUri(Object object, String objRef) throws FFException;
    FFWriteRequest prepareUpdateObj(Object object) throws FFException;
    FFWriteRequest prepareUpdateBlob(byte[] data, String mimeType, Object object, String blobAttribName) throws FFException;
    FFWriteRequest prepareDeleteBlob(Object object, String blobAttribName) throws FFException;
    FFWriteRequest prepareDeleteObjAtUri(String objRef) throws FFException;
    FFWriteRequest prepareDeleteObj(Object object) throws FFException;
    FFWriteRequest prepareSetPermission(Object object, List<FFUser> readUsers, List<FFUserGroup> readGroups, List<FFUser> writeUsers, List<FFUserGroup> writeGroups) throws FFException;
    FFWriteRequest prepareSetPermission(String objRef, String grabBagName) throws FFException;
    FFWriteRequest prepareSetDefaultPermission(Object object) throws FFException;
    FFWriteRequest prepareSetDefaultPermission(String objRef) throws FFException;
    FFWriteRequest prepareGrabBagAdd(Object object, Object itemToAdd, String grabBagName) throws FFException;
    FFWriteRequest prepareGrabBagAdd(String objRef, String grabBagName) throws FFException;
    FFWriteRequest prepareGrabBagRemove(Object object, Object itemToRemove, String grabBagName) throws FFException;
    FFWriteRequest prepareGrabBagRemove(String objRef, String grabBagName) throws FFException;
    /**
     * Overrides, for this request only, the application default set with
     * ZenlaFen.setDefaultQueueWhenOffline; ZenlaFen's OrQueueIfOffline helpers pass true.
     */
    FFWriteRequest setQueueWhenOffline(boolean queueWhenOffline);
    /**
     * The only setter declared to throw FFNoLocalStorageException.
     */
    FFWriteRequest setStoreToCacheWhenComplete(boolean storeToCacheWhenComplete) throws FFNoLocalStorageException;
    FFWriteRequest setSessionId(String sessionId);
    FFWriteRequest setUserGuid(String userGuid);
    FFWriteResponse execute() throws FFException ;
}
