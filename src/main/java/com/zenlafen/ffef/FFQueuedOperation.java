/*
 * Carries one deferred write as plain mutable state. The private constructor sets app, session,
 * user and method, and each public constructor chains through it. They add the target object and
 * URI, then a member name, then blob bytes and MIME type, or instead a grab bag or permission
 * payload. Fields a constructor does not take stay null, so which fields mean anything depends on
 * how the operation was built. Three fields have set starting values: no local storage id, not
 * delivered, and DEFAULT_FAILS_BEFORE_DELETION; storage, delivery and failure counting all go
 * through the setters.
 */
package com.zenlafen.ffef;

import java.util.HashMap;

/**
 * One write operation held while offline, kept in memory and in local storage until the offline
 * queue delivers it, or gives up after remainingFailsBeforeDeletion more server errors.
 */
public class FFQueuedOperation {

    public enum QueuedMethod {
        /**
         * Constructors accept any of these values with any payload, so matching a method to the
         * right fields is up to the caller.
         */
        CREATE_OBJ, POST_OBJ, UPDATE_OBJ, DELETE_OBJ, UPDATE_BLOB, DELETE_BLOB, GRABBAG_ADD, GRABBAG_REMOVE, SET_PERMISSION, SET_DEFAULT_PERMISSION
    }

    /**
     * A grab bag add or remove: the item's URL and the URL of the grab bag it goes in or out of.
     */
    public static class GrabBagData {
        private String itemUrl;
        private String parentGrabBagUrl;

        /**
         * Leaves both URLs null until the setters fill them.
         */
        public GrabBagData() {
        }

        public GrabBagData(String itemUrl, String parentGrabBagUrl) {
            this.itemUrl = itemUrl;
            this.parentGrabBagUrl = parentGrabBagUrl;
        }

        public String getItemUrl() {
            return itemUrl;
        }

        public void setItemUrl(String itemUrl) {
            this.itemUrl = itemUrl;
        }

        public String getParentGrabBagUrl() {
            return parentGrabBagUrl;
        }

        public void setParentGrabBagUrl(String parentGrabBagUrl) {
            this.parentGrabBagUrl = parentGrabBagUrl;
        }

        @Override
        public String toString() {
            return "GrabBagData{itemUrl='" + itemUrl + "', parentGrabBagUrl='" + parentGrabBagUrl + "'}";
        }
    }

    /**
     * A permission change: the object's URL and the JSON body to send.
     */
    public static class PermissionData {
        private String objectUrl;
        /**
         * Stored as an unparsed string; nothing here checks that it is valid JSON.
         */
        private String permissionPayload;

        public PermissionData() {
        }

        public PermissionData(String objectUrl, String permissionPayload) {
            this.objectUrl = objectUrl;
            this.permissionPayload = permissionPayload;
        }

        public String getObjectUrl() {
            return objectUrl;
        }

        public void setObjectUrl(String objectUrl) {
            this.objectUrl = objectUrl;
        }

        public String getPermissionPayload() {
            return permissionPayload;
        }

        public void setPermissionPayload(String permissionPayload) {
            this.permissionPayload = permissionPayload;
        }

        @Override
        public String toString() {
            // Prints the full payload, so logging this shows the whole permission body.
            return "PermissionData{objectUrl='" + objectUrl + "', permissionPayload='" + permissionPayload + "'}";
        }
    }

    /**
     * Read by the field initializer below, so every new operation, whichever constructor builds
     * it, starts with 3 failures to spare.
     */
    public static final int DEFAULT_FAILS_BEFORE_DELETION = 3;

    private String appUri;
    private String queuedSessionId;
    private String queuedUserGuid;
    private QueuedMethod queuedMethod;
    /**
     * Typed as Object, so any value is accepted and no type is checked.
     */
    private Object queuedObj;
    private String queuedUri;
    private byte[] queuedBlob;
    private String queuedMimeType;
    private String queuedMemberName;
    /**
     * No constructor fills this, so it is null unless setQueuedObjBlobs is called.
     */
    private HashMap<String, byte[]> queuedObjBlobs;
    private GrabBagData grabBagData;
    private PermissionData permissionData;
    /**
     * -1 marks an operation that has not yet been given a local storage id.
     */
    private long queuedLocalStorageId = -1;
    private boolean delivered = false;
    /**
     * Null until setResultMetaData is called.
     */
    private FFMetaData resultMetaData;
    /**
     * Nothing in this class decrements it; any countdown is done by reading it and calling the
     * setter.
     */
    private int remainingFailsBeforeDeletion = DEFAULT_FAILS_BEFORE_DELETION;

    /**
     * Leaves every reference field null; only the three initialized fields have values (-1, false,
     * 3).
     */
    public FFQueuedOperation() {
    }

    /**
     * Shared base for the public constructors; because it is private, every operation gets these
     * four fields through this one path.
     */
    private FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method) {
        this.appUri = appUri;
        this.queuedSessionId = sessionId;
        this.queuedUserGuid = userGuid;
        this.queuedMethod = method;
    }

    public FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method, Object obj, String uri) {
        this(appUri, sessionId, userGuid, method);
        this.queuedObj = obj;
        this.queuedUri = uri;
    }

    public FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method, Object obj, String uri, String memberName) {
        this(appUri, sessionId, userGuid, method, obj, uri);
        this.queuedMemberName = memberName;
    }

    /**
     * Chains through the two constructors above, so appUri through memberName are set before the
     * blob and MIME type are added.
     */
    public FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method, Object obj, String uri, byte[] blob, String mimeType, String memberName) {
        this(appUri, sessionId, userGuid, method, obj, uri, memberName);
        this.queuedBlob = blob;
        this.queuedMimeType = mimeType;
    }

    /**
     * Skips the object, URI and blob fields, which stay null; only the grab bag data is added.
     */
    public FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method, GrabBagData grabBagData) {
        this(appUri, sessionId, userGuid, method);
        this.grabBagData = grabBagData;
    }

    public FFQueuedOperation(String appUri, String sessionId, String userGuid, QueuedMethod method, PermissionData permissionData) {
        this(appUri, sessionId, userGuid, method);
        this.permissionData = permissionData;
    }

    public String getAppUri() {
        return appUri;
    }

    public void setAppUri(String appUri) {
        this.appUri = appUri;
    }

    public String getQueuedSessionId() {
        return queuedSessionId;
    }

    public void setQueuedSessionId(String queuedSessionId) {
        this.queuedSessionId = queuedSessionId;
    }

    public String getQueuedUserGuid() {
        return queuedUserGuid;
    }

    public void setQueuedUserGuid(String queuedUserGuid) {
        this.queuedUserGuid = queuedUserGuid;
    }

    public QueuedMethod getQueuedMethod() {
        return queuedMethod;
    }

    public void setQueuedMethod(QueuedMethod queuedMethod) {
        this.queuedMethod = queuedMethod;
    }

    public Object getQueuedObj() {
        return queuedObj;
    }

    public void setQueuedObj(Object queuedObj) {
        this.queuedObj = queuedObj;
    }

    public String getQueuedUri() {
        return queuedUri;
    }

    public void setQueuedUri(String queuedUri) {
        this.queuedUri = queuedUri;
    }

    public byte[] getQueuedBlob() {
        return queuedBlob;
    }

    public void setQueuedBlob(byte[] queuedBlob) {
        this.queuedBlob = queuedBlob;
    }

    public String getQueuedMimeType() {
        return queuedMimeType;
    }

    public void setQueuedMimeType(String queuedMimeType) {
        this.queuedMimeType = queuedMimeType;
    }

    public String getQueuedMemberName() {
        return queuedMemberName;
    }

    public void setQueuedMemberName(String queuedMemberName) {
        this.queuedMemberName = queuedMemberName;
    }

    public HashMap<String, byte[]> getQueuedObjBlobs() {
        return queuedObjBlobs;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through this operation.
     */
    public void setQueuedObjBlobs(HashMap<String, byte[]> queuedObjBlobs) {
        this.queuedObjBlobs = queuedObjBlobs;
    }

    public GrabBagData getGrabBagData() {
        return grabBagData;
    }

    public void setGrabBagData(GrabBagData grabBagData) {
        this.grabBagData = grabBagData;
    }

    public PermissionData getPermissionData() {
        return permissionData;
    }

    public void setPermissionData(PermissionData permissionData) {
        this.permissionData = permissionData;
    }

    public long getQueuedLocalStorageId() {
        return queuedLocalStorageId;
    }

    public void setQueuedLocalStorageId(long queuedLocalStorageId) {
        this.queuedLocalStorageId = queuedLocalStorageId;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public FFMetaData getResultMetaData() {
        return resultMetaData;
    }

    public void setResultMetaData(FFMetaData resultMetaData) {
        this.resultMetaData = resultMetaData;
    }

    public int getRemainingFailsBeforeDeletion() {
        return remainingFailsBeforeDeletion;
    }

    public void setRemainingFailsBeforeDeletion(int remainingFailsBeforeDeletion) {
        this.remainingFailsBeforeDeletion = remainingFailsBeforeDeletion;
    }

    @Override
    public String toString() {
        // Leaves out object, blob and payload data, e.g. FFQueuedOperation{DELETE_OBJ /x,
        // localStorageId=-1, delivered=false, remainingFailsBeforeDeletion=3}.
        return "FFQueuedOperation{" + queuedMethod + " " + queuedUri + ", localStorageId=" + queuedLocalStorageId
                + ", delivered=" + delivered + ", remainingFailsBeforeDeletion=" + remainingFailsBeforeDeletion + "}";
    }
}
