/*
 * Prepares and sends one write to the server's HTTP API. The write can create, update or post an
 * object, delete it, upload or delete a blob member, add to or remove from a grab bag, or set
 * permissions. A caller first invokes one prepare method, which fills the payload, operation kind,
 * HTTP verb and resolved target URL in instance fields, then calls execute once. execute
 * dispatches on the operation kind to the connection helpers of the owning ZenlaFenHttpImpl. When
 * that layer reports offline, execute can hand an FFQueuedOperation to the offline queue instead.
 * After a successful send it uploads pending blobs of newly created objects and can mirror the
 * result into local storage.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.FFUserGroup;
import com.zenlafen.ffef.FFWriteRequest;
import com.zenlafen.ffef.FFWriteResponse;
import com.zenlafen.ffef.json.FFBeanSerializer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of an <code>FFWriteRequest</code> targeting the standard ZenlaFen HTTP access API
 */
public class FFHttpWriteRequest implements FFWriteRequest {

    /**
     * When true, execute writes or removes local-cache entries after a successful server call; the
     * setter refuses true when the instance has no local storage.
     */
    private boolean storeToCacheWhenComplete = false;

    /**
     * When true, an offline failure during execute queues the operation instead of rethrowing it.
     */
    private boolean queueWhenOffline = false;

    /**
     * Request body. Object and permission payloads are made with String.getBytes and turned back
     * with new String, both using the platform default charset; blob uploads send the bytes as
     * given.
     */
    private byte[] payload = null;

    /**
     * Resolved target, set by setUrlFromUrlString; once non-null, the guarded prepare methods
     * treat the request as already prepared.
     */
    private URL url = null;
    // the target as the caller gave it (relative or full); queued operations keep this form
    private String urlString = null;

    /**
     * Set before the network call, so a request that failed or was queued cannot be executed
     * again.
     */
    private boolean sent = false;

    /**
     * Content type of a blob upload; only UPDATE_BLOB uses it.
     */
    private String blobMimeType = null;
    /**
     * Member name of a blob operation; it is also carried into queued blob operations and used to
     * find the cache id.
     */
    private String blobMemberName = null;
    /**
     * Object URL plus "/" plus member name, built by setBlobUrl.
     */
    private URL blobUrl = null;
    /**
     * Owner and target URLs of a grab bag operation, kept only so an offline failure can queue it.
     */
    private FFQueuedOperation.GrabBagData grabBagData;

    /**
     * Owning instance that supplies connections, serialization, metadata, local storage and the
     * offline queue.
     */
    private ZenlaFenHttpImpl ff;
    /**
     * Credentials sent with the request, defaulted from the logged-in state in the constructor.
     */
    private String sessionId;
    private String userGuid;
    /**
     * Response produced by the last execute, whether from the server or from queuing.
     */
    private FFHttpWriteResponse response = null;

    // the original object on which the request operates - might be null
    private Object obj;
    /**
     * Operation kind chosen by the prepare method; it drives every switch in execute.
     */
    FFQueuedOperation.QueuedMethod ffMethod = null;
    /**
     * HTTP verb passed to the connection helpers; the blob upload path ignores it.
     */
    ZenlaFenHttpImpl.HttpMethod httpMethod = null;

    /**
     * Instantiate a request impl for the zenlafen instance
     * @param ff a <code>ZenlaFenHttpImpl</code> value
     * @throws com.zenlafen.ffef.impl.FFNoLocalStorageException
     */
    public FFHttpWriteRequest(ZenlaFenHttpImpl ff) throws FFNoLocalStorageException {
        // The instance must be stored first because setStoreToCacheWhenComplete consults getFF()
        // for local storage; if the instance defaults to caching with no storage configured,
        // construction throws FFNoLocalStorageException.
        this.ff = ff;
        setQueueWhenOffline(ff.isDefaultQueueWhenOffline());
        setStoreToCacheWhenComplete(ff.isDefaultStoreToCacheWhenComplete());
        setSessionId(ff.getLoggedInSessionId());
        setUserGuid(ff.getLoggedInUserGuid());
    }

    /**
     * Complete the prepared request by sending it to the server, or queuing it for later delivery if offline
     * @return an <code>FFWriteResponse</code> value
     * @throws FFException 
     */
    @Override
    public FFWriteResponse execute() throws FFException {
        if (sent) throw new IllegalStateException("Request has already been sent");
        if (null == url) throw new IllegalStateException("Request cannot yet be sent, no target URI");
        // Only posts to an extension may go out without a session id and user guid; every other
        // kind throws FFNotLoggedInException before anything is sent.
        if (ffMethod != FFQueuedOperation.QueuedMethod.POST_OBJ && (null == sessionId || null == userGuid)) throw new FFNotLoggedInException("Not logged in - cannot " + ffMethod + " at " + url.toString());

        sent = true;
        ZenlaFenHttpImpl.FFResponseHolder holder;

        // Only FFOfflineException is intercepted below; any other failure from the connection
        // helpers propagates with sent already true.
        try {
            switch (ffMethod) {
                case POST_OBJ:
                case CREATE_OBJ:
                case UPDATE_OBJ:
                    // Object payloads are sent as text with the verb chosen by the prepare method,
                    // and the holder is also given obj, unlike the delete and blob cases.
                    HttpURLConnection con = getFF().invokeHttpRequest(sessionId, userGuid, httpMethod.toString(), url, new String(payload));
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true, null, obj);
                    break;
                case DELETE_OBJ:
                    con = getFF().invokeHttpRequest(sessionId, userGuid, httpMethod.toString(), url, null);
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true);
                    // forgetObj runs only after the DELETE call returned without an offline
                    // exception, so a queued delete skips it.
                    getFF().forgetObj(obj);
                    break;
                case UPDATE_BLOB:
                    // Blob uploads go to blobUrl, not url, through the dedicated helper that takes
                    // raw bytes and a content type.
                    con = getFF().invokeHttpRequestPutBlob(sessionId, userGuid, blobUrl, payload, blobMimeType);
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true);
                    break;
                case DELETE_BLOB:
                    con = getFF().invokeHttpRequest(sessionId, userGuid, httpMethod.toString(), blobUrl, null);
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true);
                    break;
                case GRABBAG_ADD:
                case GRABBAG_REMOVE:
                    // Both grab bag kinds use POST because setPayloadAndUrlForGrabBagOp sets the
                    // verb; the JSON body says whether to add or remove.
                    con = getFF().invokeHttpRequest(sessionId, userGuid, httpMethod.toString(), url, new String(payload));
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true, null, obj);
                    break;
                case SET_PERMISSION:
                case SET_DEFAULT_PERMISSION:
                    // This local shadows the urlString field, so the field keeps the caller's
                    // form; for example a url ending in .../Foo/12 is sent to .../Foo/12/ffACL.
                    String urlString = url.toString() + "/ffACL";
                    URL tempURL = null;
                    final String excMsg = "Failed to construct valid URL from " + urlString;
                    try {
                        tempURL = new URL(urlString);
                    } catch (MalformedURLException e) {
                        throw new FFException(excMsg);
                    }
                    con = getFF().invokeHttpRequest(sessionId, userGuid, httpMethod.toString(), tempURL, new String(payload));
                    holder = new ZenlaFenHttpImpl.FFResponseHolder(getFF(), con, true);
                    break;
                default:
                    // Unreachable for the kinds the prepare methods set; guards against a new enum
                    // value.
                    throw new RuntimeException(ffMethod + " not implemented");
            }

        } catch (FFOfflineException offlineException) {
            if (isQueueWhenOffline()) {
                FFQueuedOperation qOp = null;
                switch (ffMethod) {
                    case CREATE_OBJ:
                    case UPDATE_OBJ:
                    case POST_OBJ:
                        // Object operations are queued with the SSL base URI and the caller's
                        // unresolved urlString rather than the resolved url.
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, obj, urlString);
                        break;
                    case GRABBAG_ADD:
                    case GRABBAG_REMOVE:
                        // Grab bag operations are queued from grabBagData alone, since obj is null
                        // for them.
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, grabBagData);
                        break;
                    case DELETE_OBJ:
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, obj, urlString);
                        break;
                    case UPDATE_BLOB:
                        // A queued blob upload keeps the payload bytes, content type and member
                        // name so the whole upload can be repeated.
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, obj, urlString, payload, blobMimeType, blobMemberName);
                        break;
                    case DELETE_BLOB:
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, obj, urlString, blobMemberName);
                        break;
                    case SET_PERMISSION:
                    case SET_DEFAULT_PERMISSION:
                        // Permission kinds queue the resolved url string and the JSON body as
                        // text, unlike the object kinds, which keep urlString.
                        qOp = new FFQueuedOperation(getFF().getSslUri().toString(), sessionId, userGuid, ffMethod, new FFQueuedOperation.PermissionData(url.toString(), new String(payload)));
                        break;
                    default:
                        throw new RuntimeException(ffMethod + " queueWhenOffline not implemented");
                }
                getFF().getOfflineQueueManager().enqueue(qOp);
                // The returned response carries the queued operation and no server objects; the
                // post-processing and cache steps below are skipped.
                response = new FFHttpWriteResponse(this, obj, qOp, null, "Offline: Operation has been queued");
                return response;
            } else {
                // Without queuing enabled, the caller sees the offline failure with sent already
                // true.
                throw offlineException;
            }
        }

        // Response from server
        response = new FFHttpWriteResponse(this, obj, null, holder.getObjs(), holder.getStatusMessage());

        // Post-processing
        switch (ffMethod) {
            // A created object may hold pending blob members. Each is uploaded now by its own
            // synchronous write request with this request's credentials and cache setting, and is
            // removed from the map once its upload returns. If one upload throws, the remaining
            // entries stay in the map and the exception leaves execute, although the create itself
            // succeeded.
            case CREATE_OBJ: {
                // update pending blobs, if necessary
                HashMap<String, byte[]> blobMap = FFBeanSerializer.getPendingBlobs(obj);
                if (null != blobMap) {
                    Iterator<String> i = blobMap.keySet().iterator();
                    while (i.hasNext()) {
                        String memberName = i.next();
                        byte[] blobPayload = blobMap.get(memberName);
                        // The child request takes its queue-when-offline flag from the instance
                        // default, not from this request, and the content type is fixed to
                        // application/octet-stream.
                        getFF().newWriteRequest().
                                prepareUpdateBlob(blobPayload, "application/octet-stream", obj, memberName).
                                setUserGuid(getUserGuid()).
                                setSessionId(getSessionId()).
                                setStoreToCacheWhenComplete(isStoreToCacheWhenComplete()).
                                execute();
                        i.remove();
                    }
                }
            }
            break;
            case POST_OBJ:
            case UPDATE_OBJ:
            case GRABBAG_ADD:
            case GRABBAG_REMOVE:
            case DELETE_OBJ:
            case UPDATE_BLOB:
            case DELETE_BLOB:
            case SET_PERMISSION:
            case SET_DEFAULT_PERMISSION:
                // No custom processing for these operations
                break;
            default:
                // Unreachable for the kinds the prepare methods set; guards against a new enum
                // value.
                throw new RuntimeException(ffMethod + " not implemented");
        }

        // Local storage?
        if (isStoreToCacheWhenComplete()) {
            switch (ffMethod) {
                case CREATE_OBJ:
                case UPDATE_OBJ: {
                    // The key is rebuilt from the object's metadata ffUrl under the resources
                    // prefix rather than taken from url, and it is passed as both key and id; the
                    // stored bytes are the server's response JSON.
                    String urlString = ZenlaFenBaseImpl.getURL(getFF(), getFF().getMetaDataOrThrowException(obj).getFfUrl(), ZenlaFenBaseImpl.APIPrefixType.resources).toString();
                    getFF().getLocalStorage().storeDataToCache(holder.getResponseJson().getBytes(), urlString, urlString, userGuid);
                }
                break;
                case DELETE_OBJ: {
                    // Removal is keyed on the resolved url of the delete under the current user
                    // guid.
                    String urlString = url.toString();
                    getFF().getLocalStorage().removeDataFromCache(urlString, userGuid);
                }
                break;
                case UPDATE_BLOB: {
                    String keyUrlString = blobUrl.toString();
                    // The blob entry is keyed by blobUrl but identified by the URL of the member's
                    // reference in the object's metadata; the cached bytes are the uploaded
                    // payload, not a server reply.
                    String id = getFF().getMetaDataOrThrowException(obj).findRef(blobMemberName).getUrl();
                    getFF().getLocalStorage().storeDataToCache(payload, keyUrlString, id, userGuid);
                }
                break;
                case DELETE_BLOB: {
                    // Blob removal is keyed on blobUrl, matching the key used when a blob upload
                    // is cached.
                    String urlString = blobUrl.toString();
                    getFF().getLocalStorage().removeDataFromCache(urlString, userGuid);
                }
                break;
                default:
                    break;
            }
        }

        return response;
    }

    @Override
    public ZenlaFenHttpImpl getFF() {
        return ff;
    }

    @Override
    public boolean isStoreToCacheWhenComplete() {
        return storeToCacheWhenComplete;
    }

    @Override
    public FFWriteRequest setStoreToCacheWhenComplete(boolean yesNo) throws FFNoLocalStorageException {
        // Enabling caching requires local storage; disabling always succeeds.
        if (yesNo && null == getFF().getLocalStorage()) {
            throw new FFNoLocalStorageException("Local storage not configured");
        }
        this.storeToCacheWhenComplete = yesNo;
        return this;
    }

    @Override
    public boolean isQueueWhenOffline() {
        return queueWhenOffline;
    }

    @Override
    public FFWriteRequest setQueueWhenOffline(boolean yesNo) {
        this.queueWhenOffline = yesNo;
        return this;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public FFWriteRequest setSessionId(String sessionId) {
        // Overrides the logged-in default copied in the constructor; execute checks this value,
        // not the instance's current login.
        this.sessionId = sessionId;
        return this;
    }

    @Override
    public String getUserGuid() {
        return userGuid;
    }

    @Override
    public FFWriteRequest setUserGuid(String userGuid) {
        // Overrides the logged-in default copied in the constructor; used for the login check, the
        // call and the cache entries.
        this.userGuid = userGuid;
        return this;
    }

    @Override
    public FFWriteRequest prepareCreateObjAtUri(Object obj, String relativePathOrFullPath) throws FFException {
        // A request holds one operation; preparing a second one on it throws.
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        try {
            // Serialization happens before any field is assigned, so a failure here leaves the
            // request unprepared.
            payload = getFF().serializeObj(obj).getBytes();
        } catch (IOException e) {
            throw new FFException("prepareCreateObj: IO exception while serializing object: " + e.getMessage(), e);
        }
        this.obj = obj;
        ffMethod = FFQueuedOperation.QueuedMethod.CREATE_OBJ;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.POST;
        setUrlFromUrlString(relativePathOrFullPath, ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest preparePostObjToExtension(Object obj, String relativePathOrFullPath) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        try {
            payload = getFF().serializeObj(obj).getBytes();
        } catch (IOException e) {
            throw new FFException("preparePostObjToExtension: IO exception while serializing object: " + e.getMessage(), e);
        }
        this.obj = obj;
        ffMethod = FFQueuedOperation.QueuedMethod.POST_OBJ;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.POST;
        // Resolved under the ext prefix instead of resources; together with the login check in
        // execute, this is the one kind that can be sent without credentials.
        setUrlFromUrlString(relativePathOrFullPath, ZenlaFenBaseImpl.APIPrefixType.ext);
        return this;
    }

    @Override
    public FFWriteRequest prepareUpdateObj(Object obj) throws FFException {
        // Uses the URL the instance has recorded for this object and fails early when there is
        // none.
        String ffUrl = getFF().ffUrlForObj(obj);
        if (null == ffUrl) {
            throw new FFException("This ZenlaFen instance has no metadata for this object");
        }
        return prepareUpdateObjAtUri(obj, ffUrl);
    }

    @Override
    public FFWriteRequest prepareUpdateObjAtUri(Object obj, String relativePathOrFullPath) throws FFException {
        if (null == relativePathOrFullPath) {
            throw new FFException("ffUrl parameter may not be null");
        }
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }

        try {
            payload = getFF().serializeObj(obj).getBytes();
        } catch (IOException e) {
            throw new FFException("prepareUpdateObj: IO exception while serializing object: " + e.getMessage(), e);
        }
        this.obj = obj;
        ffMethod = FFQueuedOperation.QueuedMethod.UPDATE_OBJ;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        setUrlFromUrlString(relativePathOrFullPath, ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest prepareDeleteObj(Object obj) throws FFException {
        // Unlike prepareUpdateObj, a missing URL is not checked here but passed on; obj is set
        // before delegating because prepareDeleteObjAtUri leaves obj as it is.
        String ffUrl = getFF().ffUrlForObj(obj);
        this.obj = obj;
        return prepareDeleteObjAtUri(ffUrl);
    }

    @Override
    public FFWriteRequest prepareDeleteObjAtUri(String relativePathOrFullPath) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        // execute sends no body for a delete.
        payload = null;
        ffMethod = FFQueuedOperation.QueuedMethod.DELETE_OBJ;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.DELETE;
        setUrlFromUrlString(relativePathOrFullPath, ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest prepareUpdateBlob(byte[] data, String contentType, Object obj, String memberName) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }

        payload = data;
        this.obj = obj;
        ffMethod = FFQueuedOperation.QueuedMethod.UPDATE_BLOB;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        blobMimeType = contentType;
        blobMemberName = memberName;
        // url must be resolved before setBlobUrl, which appends the member name to it; for example
        // an object URL ending in .../Pet/5 with member photo gives .../Pet/5/photo.
        setUrlFromUrlString(getFF().ffUrlForObj(obj), ZenlaFenBaseImpl.APIPrefixType.resources);
        setBlobUrl(memberName);
        return this;
    }

    @Override
    public FFWriteRequest prepareDeleteBlob(Object obj, String memberName) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        // No body is sent; the blob is addressed by blobUrl alone.
        payload = null;
        ffMethod = FFQueuedOperation.QueuedMethod.DELETE_BLOB;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.DELETE;
        blobMemberName = memberName;
        this.obj = obj;
        setUrlFromUrlString(getFF().ffUrlForObj(obj), ZenlaFenBaseImpl.APIPrefixType.resources);
        setBlobUrl(memberName);
        return this;
    }

    @Override
    public FFWriteRequest prepareGrabBagAdd(Object grabBagOwner, Object objectToAdd, String grabBagName) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        // No object is attached; grab bag operations are described only by the payload and
        // grabBagData.
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.GRABBAG_ADD;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.POST;
        return setPayloadAndUrlForGrabBagOp(grabBagOwner, objectToAdd, grabBagName);
    }

    @Override
    public FFWriteRequest prepareGrabBagAdd(String ffUrlOfGrabBagOwner, String ffUrlOfObjectToAdd) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.GRABBAG_ADD;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.POST;
        return setPayloadAndUrlForGrabBagOp(ffUrlOfGrabBagOwner, ffUrlOfObjectToAdd);
    }

    @Override
    public FFWriteRequest prepareGrabBagRemove(Object grabBagOwner, Object objectToRemove, String grabBagNameHierarchy) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.GRABBAG_REMOVE;
        // The verb is left to setPayloadAndUrlForGrabBagOp, which sets POST for both kinds.
        return setPayloadAndUrlForGrabBagOp(grabBagOwner, objectToRemove, grabBagNameHierarchy);
    }

    @Override
    public FFWriteRequest prepareGrabBagRemove(String ffUrlOfGrabBagOwner, String ffUrlOfObjectToRemove) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.GRABBAG_REMOVE;
        return setPayloadAndUrlForGrabBagOp(ffUrlOfGrabBagOwner, ffUrlOfObjectToRemove);
    }

    @Override
    public FFWriteRequest prepareSetPermission(Object objectToSet, List<FFUser> readUsers, List<FFUserGroup> readGroups, List<FFUser> writeUsers, List<FFUserGroup> writeGroups) throws FFException {
        // Metadata is fetched first, so an object unknown to the instance throws before any state
        // changes.
        FFMetaData metaData = getFF().getMetaDataOrThrowException(objectToSet);
        Map<String, List<String>> requestMap = new HashMap<>();
        // Each list becomes a list of guids, and a null list becomes an empty array in the JSON
        // body.
        requestMap.put("readUsers", getGuids(readUsers));
        requestMap.put("readGroups", getGuids(readGroups));
        requestMap.put("writeUsers", getGuids(writeUsers));
        requestMap.put("writeGroups", getGuids(writeGroups));
        try {
            payload = getFF().getObjectMapper().getObjMapperForSerialization().writeValueAsString(requestMap).getBytes();
        } catch (IOException e) {
            throw new FFException("Failed to serialize setPermission request : " + e.getMessage(), e);
        }
        // Permission requests carry no object, so the response and queued operation have none.
        this.obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.SET_PERMISSION;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        setUrlFromUrlString(metaData.getFfUrl(), ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest prepareSetDefaultPermission(Object objectToSet) throws FFException {
        FFMetaData metaData = getFF().getMetaDataOrThrowException(objectToSet);
        // An empty JSON object is the body of the ACL PUT that restores default permissions.
        payload = "{}".getBytes();
        this.obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.SET_DEFAULT_PERMISSION;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        setUrlFromUrlString(metaData.getFfUrl(), ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest prepareSetPermission(String ffUrl, String permissionJson) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        payload = permissionJson.getBytes();
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.SET_PERMISSION;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        setUrlFromUrlString(ffUrl, ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    @Override
    public FFWriteRequest prepareSetDefaultPermission(String ffUrl) throws FFException {
        if (null != url) {
            throw new IllegalStateException("Request already has a target URL");
        }
        payload = "{}".getBytes();
        obj = null;
        ffMethod = FFQueuedOperation.QueuedMethod.SET_DEFAULT_PERMISSION;
        httpMethod = ZenlaFenHttpImpl.HttpMethod.PUT;
        setUrlFromUrlString(ffUrl, ZenlaFenBaseImpl.APIPrefixType.resources);
        return this;
    }

    /**
     * Takes a raw List so it can serve both FFUser and FFUserGroup lists; each element must have
     * metadata in the instance or FFException is thrown. For example, two users give their two
     * guids in list order, and null gives an empty list.
     */
    protected final List<String> getGuids(List users) throws FFException {
        List<String> guids = new ArrayList<String>();
        if (users != null) {
            for (Object objInList : users) {
                guids.add(getFF().getMetaDataOrThrowException(objInList).getGuid());
            }
        }
        return guids;
    }

    private FFWriteRequest setPayloadAndUrlForGrabBagOp(Object grabBagOwner, Object objectToAddRemove, String grabBagName) throws FFException {
        // The owner's ffUrl goes into the body, while the request targets the other object's ffUrl
        // with the grab bag name appended; for example an object at Item/7 and the name tags give
        // the target Item/7/tags.
        return setPayloadAndUrlForGrabBagOp(getFF().getMetaDataOrThrowException(grabBagOwner).getFfUrl(), getFF().getMetaDataOrThrowException(objectToAddRemove).getFfUrl() + "/" + grabBagName);
    }

    private FFWriteRequest setPayloadAndUrlForGrabBagOp(String ffUrlOfGrabBagOwner, String ffUrlOfObjectToAddRemove) throws FFException {
        // Both grab bag kinds are sent as POST whatever the caller set before.
        httpMethod = ZenlaFenHttpImpl.HttpMethod.POST;
        String addOrRemove;
        // ffMethod must already be set by the caller, since the ADD or REMOVE marker in the body
        // comes from it.
        switch (ffMethod) {
            case GRABBAG_ADD:
                addOrRemove = "ADD";
                break;
            case GRABBAG_REMOVE:
                addOrRemove = "REMOVE";
                break;
            default:
                throw new RuntimeException("Trying to set payload for grab bag op but the op is actually a " + ffMethod);
        }
        try {
            Map<String, String> tempMap = new HashMap<String, String>();
            // The body is a JSON map of the owner URL and the marker, e.g. {"ffUrl": owner,
            // "AddOrRemove": "ADD"}.
            tempMap.put("ffUrl", ffUrlOfGrabBagOwner);
            tempMap.put("AddOrRemove", addOrRemove);
            payload = getFF().getObjectMapper().getObjMapperForSerialization().writeValueAsString(tempMap).getBytes();
            grabBagData = new FFQueuedOperation.GrabBagData(ffUrlOfGrabBagOwner, ffUrlOfObjectToAddRemove);
            setUrlFromUrlString(ffUrlOfObjectToAddRemove, ZenlaFenBaseImpl.APIPrefixType.resources);
            return this;
        } catch (Throwable t) {
            throw new FFException("Exception [" + t.toString() + "] while preparing grabBag" + addOrRemove + " request", t);
        }
    }

    private void setUrlFromUrlString(String ffUrlString, ZenlaFenBaseImpl.APIPrefixType type) throws FFException {
        // Keeps the raw string for queued operations, then resolves it against the instance with
        // the given API prefix; url is assigned only if resolution returns.
        urlString = ffUrlString;
        url = ZenlaFenBaseImpl.getURL(getFF(), ffUrlString, type);
    }

    private void setBlobUrl(String blobMemberName) throws FFException {
        // Plain concatenation with no escaping of the member name; url must already be set.
        String temp = url.toString() + "/" + blobMemberName;
        try {
            blobUrl = new URL(temp);
        } catch (MalformedURLException e) {
            throw new FFException("MalformedURLException when trying to create URL from " + temp + " : " + e.getMessage(), e);
        }
    }

}
