package com.zenlafen.ffef;

import com.zenlafen.ffef.impl.FFNoLocalStorageException;
import com.zenlafen.ffef.impl.FFNotLoggedInException;
import com.zenlafen.ffef.impl.FFOfflineQueueManager;
import com.zenlafen.ffef.impl.ZenlaFenDispatcher;
import com.zenlafen.ffef.impl.ZenlaFenHttpImpl;
import com.zenlafen.ffef.json.FFObjectMapper;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Utility class for accessing a ZenlaFen server.
 *
 */
public abstract class ZenlaFen {
    public static final String SDK_VERSION = "R1.4.4_R2963";

    public enum UserAuthDomain {
        LOCAL, FACEBOOK, FFCONSOLE, TWITTER, SCRIPT
    }
    
    protected ZenlaFenDispatcher dispatcher;
    
    // Used for the simple "make me the main instance" pattern only
    protected static ZenlaFen _main;
    
    // Is the current runtime VM an Android VM?
    private static Boolean _android = null;
    
    // Concrete implementations for standard JVM and for Android FFPrefs will be held
    // as static members.
    private static FFPrefs _standardPrefs = null;
    private static FFPrefs _androidPrefs = null;
    
    // Constants
    public static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 5000;
    /**
     * These are service names for the script auth calls below.
     */
    public static final String SCRIPT_AUTH_SERVICE_FACEBOOK = "FACEBOOK";
    public static final String SCRIPT_AUTH_SERVICE_TWITTER  = "TWITTER";
    public static final String JSON_RESPONSE_LOGGED_IN_USER_FIELD = "loggedInUser";

    /**
     * Collection names carry a leading slash, while the grab bag names below do not.
     */
    public static final String COLLECTION_NAME_FF_USER             = "/FFUser";
    public static final String COLLECTION_NAME_FF_USER_GROUP       = "/FFUserGroup";
    public static final String COLLECTION_NAME_FF_NOTIFICATION_ID  = "/FFNotificationID";
    public static final String GRAB_BAG_NAME_USERS                 = "users";
    public static final String GRAB_BAG_NAME_GROUPS                = "groups";
    public static final String GRAB_BAG_NAME_NOTIFICATION_IDS      = "notif_ids";
    
    // Keys for prefs
    public static final String PREF_NOTIF_GUID              = "NotificationGuid";
    public static final String PREF_NOTIF_ID                 = "NotificationID";
    
    static {
        // This runs once, at class load, so isAndroid() gives the same answer for the life of the
        // process and never unboxes a null. Only an exact match on the VM vendor string counts as
        // Android.
        _android = "The Android Project".equals(System.getProperty("java.vm.vendor"));
        if (_android) {
            System.err.println("Android detected: Setting system property http.keepAlive to false - see Android bug https://code.google.com/p/google-http-java-client/issues/detail?id=116 ");
            // This is a JVM-wide system property, so keep-alive is turned off for every
            // HttpURLConnection in the process, not just this SDK's. It is set at class load,
            // before any instance exists.
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    /**
     * Return an object of (one of the) concrete implementations of ZenlaFen, using the specified URIs.  There are two
     * versions - one without and one with an <code>FFLocalStorage</code>.
     * @param ffBaseUrl
     * @param ffSslBaseUrl
     * @return the <code>ZenlaFen</code> object
     */
    public static ZenlaFen getInstance(URI ffBaseUrl, URI ffSslBaseUrl) {
        // The dispatcher wraps the HTTP implementation and is itself the ZenlaFen returned.
        // Every new instance starts with the 5000 ms default timeout.
        ZenlaFenDispatcher dispatcher = new ZenlaFenDispatcher(new ZenlaFenHttpImpl(ffBaseUrl, ffSslBaseUrl));
        dispatcher.setTimeoutInMilliseconds(DEFAULT_TIMEOUT_IN_MILLISECONDS);
        return dispatcher;
    }
    
    public static ZenlaFen getInstance(URI ffBaseUrl, URI ffSslBaseUrl, FFLocalStorage localStorage) {
        // This uses the same wiring, plus the given local storage handed to the HTTP
        // implementation.
        ZenlaFenDispatcher dispatcher = new ZenlaFenDispatcher(new ZenlaFenHttpImpl(ffBaseUrl, ffSslBaseUrl, localStorage));
        dispatcher.setTimeoutInMilliseconds(DEFAULT_TIMEOUT_IN_MILLISECONDS);
        return dispatcher;
    }
    
    
    /**
     * For simplicity, getMain() offers the "a-singleton" pattern.  Apps may instead use
     * getInstance() (which comes in a couple of flavors to accomodate offline access) - and these calls will create a new object.
     * 
     * @return the main instance, as set by setMain()
     * 
     * @see ZenlaFen#setMain(ZenlaFen)
     */
    public static ZenlaFen getMain() {
        // This returns null until setMain() is called, because neither getInstance() method sets
        // it.
        return _main;
    }
    
    /**
     * @param main - an optional convenience call to set a single instance to be returned from getMain().  Apps
     * should take care to set this correctly.
     * 
     * @see ZenlaFen#getMain()
     */
    public static void setMain(ZenlaFen main) {
        // Passing null clears the main instance.
        _main = main;
    }
    
    /**
     * Is the current runtime VM an Android VM?
     * @return true if this is an Android VM, false otherwise
     */
    public static boolean isAndroid() {
        return _android;
    }
    
    /** Get an object that implements the current platform's Preferences interface.
    *    
    *  @return the FFPrefs implementation for the current platform
    */
    public static FFPrefs getPrefs() {
        // The platform is chosen from the vendor check made at class load.
        return isAndroid() ? ZenlaFen.getAndroidPrefs() : ZenlaFen.getStandardPrefs();
    }
    
    // Private static accessor to get the current platform's Android Preferences interface.
    private static FFPrefs getAndroidPrefs() {
        if (_androidPrefs == null) {
            try {
                // The class is loaded by name, so there is no compile-time dependency on the
                // Android implementation. A successful instance is cached. On failure the trace is
                // printed, RuntimeException is thrown and the field stays null, so the next call
                // tries again.
                _androidPrefs = (FFPrefs)Class.forName("com.zenlafen.ffef.impl.FFPrefsAndroid").newInstance();
            } catch (Throwable t) {
                t.printStackTrace();
                throw new RuntimeException(t);
            }
        }
        return _androidPrefs;
    }
    
    // Private static accessor to get the current platform's standard (j.u.p.Preferences) interface.
    private static FFPrefs getStandardPrefs() {
        if (_standardPrefs == null) {
            try {
                // This uses the same lazy reflective load as the Android case, with the same
                // caching and retry on failure, for the standard Preferences-backed
                // implementation.
                _standardPrefs = (FFPrefs)Class.forName("com.zenlafen.ffef.impl.FFPrefsStandard").newInstance();
            } catch (Throwable t) {
                t.printStackTrace();
                throw new RuntimeException(t);
            }
        }
        return _standardPrefs;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //  Modern core API - FFWriteReq/Res, FFReadReq/Res, FFQueuedOperation
    //
    /////////////////////////////////////////////////////////////////////////////////////
    /**
     * Creates the specified object at the specified collection URI
     * 
     * @param newObj
     * @param collRef
     * @return - the newly created object.
     * @throws FFException
     */
    public final <T> T createObjAtUri(T newObj, String collRef) throws FFException {
        // The generic return is inferred from the caller's target type, so a mismatched type fails
        // with ClassCastException at the call site.
        return this.newWriteRequest()
            .prepareCreateObjAtUri(newObj, collRef)
            .execute()
            .getObj();
    }
    
    /**
     * Creates the specified object at the specified collection URI, queueing the operation if offline
     * 
     * @param newObj
     * @param collRef
     * @return - the queued operation of the response
     * @throws FFException
     */
    public final FFQueuedOperation createObjAtUriOrQueueIfOffline(Object newObj, String collRef) throws FFException {
        // This returns the response's queued operation rather than the created object. Use
        // createObjAtUri when the stored object is needed.
        return this.newWriteRequest()
        .prepareCreateObjAtUri(newObj, collRef)
        .setQueueWhenOffline(true)
        .execute()
        .getQueuedOperation();
    }
    
    /**
     * Enqueue the operation for later execution.
     * 
     * @param newObj
     * @param collRef
     * @return the enqueued operation
     * @throws FFNotLoggedInException - if not-logged-in when this method is called
     */
    public final FFQueuedOperation queueCreateObjAtUri(Object newObj, String collRef) throws FFNotLoggedInException {
    	// Queueing needs a logged-in user, because the session ID and GUID are attached to the
    	// operation.
    	if (!isLoggedIn()) throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	// The SSL base URI, session ID and user GUID are read here and passed in, so the queued
    	// operation holds the values current at enqueue time.
    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.CREATE_OBJ,
    			newObj,
    			collRef);
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    /**
     * Post an object to a ZenlaFen extension and return the resulting objects.
     * @param newObjs - the object to post
     * @param extensionUri - the URI of the extension to post to
     * @return the objects returned by the extension
     * @throws FFException
     */
    public final <T> List<T> postObjToExtension(Object newObjs, String extensionUri) throws FFException {
    	return this.newWriteRequest()
            .preparePostObjToExtension(newObjs, extensionUri)
            .execute()
            .getObjs();
    }
    
    /**
     * Post an object to a ZenlaFen extension, queueing the operation if offline.
     * @param newObjs - the object to post
     * @param extensionUri - the URI of the extension to post to
     * @return the queued operation of the response
     * @throws FFException
     */
    public final FFQueuedOperation postObjToExtensionOrQueueIfOffline(Object newObjs, String extensionUri) throws FFException {
        return this.newWriteRequest()
            .preparePostObjToExtension(newObjs, extensionUri)
            .setQueueWhenOffline(true)
            .execute()
            .getQueuedOperation();
    }
    
    /**
     * Method to queue a call to postObjToExtension.
     * 
     * @param newObjs - the object to post
     * @param uriRef - the URI of the extension to post to
     * @return the enqueued operation
     * @throws FFNotLoggedInException - if not-logged-in when this method is called
     */
    public final FFQueuedOperation queuePostObjToExtension(Object newObjs, String uriRef) throws FFNotLoggedInException {
    	if (!isLoggedIn()) throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	// The extension URI is passed exactly as given, with none of the "/ff/ext/" normalisation
    	// that getArrayFromExtension applies.
    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.POST_OBJ,
    			newObjs,
    			uriRef);
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    /**
     * Retrieve a single object from the specified URI.
     *
     * @param objRef - the URI where the specified object should come from
     * @return the retrieved object
     * @throws FFException
     */
    public final <T> T getObjFromUri(String objRef) throws FFException {
        return this.newReadRequest()
            .prepareGetFromCollection(objRef)
            .execute()
            .getObj();
    }
    
    /**
     * Retrieve an array of objects from some result set - that result set might be a collection (class),
     * perhaps with an optional query string, or maybe a GrabBag, for example.
     *
     * @param objRef - the URI where the specified objects should come from
     * @return the retrieved objects
     * @throws FFException
     */
    public final <T> List<T> getArrayFromUri(String objRef) throws FFException {
        return this.newReadRequest()
            .prepareGetFromCollection(objRef)
            .execute()
            .getObjs();
    }
    
    /**
     * Returns the raw (byte[]) response from performing a HTTP GET on the specified URL.
     * @param urlToGet - the URL to issue an HTTP GET on
     * @return a byte[] containing the response
     */
    public final byte[] justGet(URL urlToGet) throws FFException {
    	return this.newReadRequest()
            .prepareGetFromURL(urlToGet)
            .execute()
            .getRawResponse();
    }
    
    /**
     * Returns the raw (byte[]) response from performing a HTTP GET on the specified path,
     * relative to the SSL base URI.
     * @param url - the path (e.g. /ff/ext/echo) to issue an HTTP GET on
     * @return a byte[] containing the response
     */
    public final Object justGet(String url) throws FFException {
        String theUrl = null;
        URL realUrl = null;
        
        try {
            // The path is appended with no separator added, so it should begin with "/". With
            // "/ff/ext/echo", the URL is the SSL base URI text followed directly by
            // "/ff/ext/echo".
            theUrl = this.getSslUri().toString() + url;
            realUrl = new URL(theUrl);
        } catch (MalformedURLException e) {
            // The checked MalformedURLException is wrapped so that callers only deal with
            // FFException. The message includes the string that failed to parse.
            throw new FFException("Unexpected MalformedURLException while trying to create URL from [" + theUrl + "]", e);
        }
        
        // This delegates to the URL overload, so the result is the raw response bytes, typed as
        // Object.
        return justGet(realUrl);
    }
    
    /**
     * Retrieve an array of objects from an extension.  This does an HTTP GET against the extension
     * and returns the result as ZenlaFen objects
     *
     * @param extensionUri - the URI of the extension to hit
     * @return - the ZenlaFen-ified result arising from the HTTP GET
     * @throws FFException
     */
    public final <T> List<T> getArrayFromExtension(String extensionUri) throws FFException {
        // Normalises to a path under "/ff/ext/". For example, "myExtension" and "/myExtension"
        // both become "/ff/ext/myExtension", and "/ff/ext/myExtension" is kept as is. Only the
        // exact "/ff/ext/" prefix is recognised, so "/ff/extras" becomes "/ff/ext/ff/extras". A
        // null argument throws NullPointerException, and an empty one becomes "/ff/ext/".
        if (extensionUri.startsWith("/")) {  // "fully qualified" extension e.g. "/ff/ext/myExtension"
            if (!extensionUri.startsWith("/ff/ext/")) {
                extensionUri = "/ff/ext" + extensionUri;
            }
        } else {  // not fully qualified, e.g something like "myExtension" - which can be mapped to /ff/ext/myExtension
            extensionUri = "/ff/ext/" + extensionUri;
        }

        return getArrayFromUri(extensionUri);
    }

    /**
     * This method will re-get the specified object from its persistent location.  Typically used to restore the
     * object's state after attribute values have been changed, perhaps by the user, but possibly also by
     * operations performed on the server.<p>
     *
     * The method depends on the metadata being accurate, as it will do an HTTP GET on the URI in the ff_url
     * metadata attribute.
     *
     * @param obj
     * @return the refreshed object
     * @throws FFException
     */
    public final <T> T refreshObj(T obj) throws FFException {
        // This throws when the object has no metadata instead of returning null. The GET goes to
        // the URL stored in that metadata, so stale metadata fetches from the wrong place.
        return getObjFromUri(getMetaDataOrThrowException(obj).getFfUrl());
    }
    
    /**
     * Updates the specified object, as identified by its ZenlaFen metadata.  If you're to insert a new object,
     * use createObjAtUri() instead
     *
     * @param obj
     * @return the updated object
     * @throws FFException
     */
    public final <T> T updateObj(T obj) throws FFException {
        return this.newWriteRequest()
            .prepareUpdateObj(obj)
            .execute()
            .getObj();
    }
    
    /**
     * Update the specified object at the specified URI
     * 
     * @param obj - the object to update
     * @param objRef - the http path to PUT to
     * @return the updated object
     * @throws FFException
     */
    public final <T> T updateObjAtUri(T obj, String objRef) throws FFException {
    	return this.newWriteRequest()
    		.prepareUpdateObjAtUri(obj, objRef)
            .execute()
            .getObj();
    }
    
    /**
     * This returns the queued operation of the response, not the updated object.
     */
    public final FFQueuedOperation updateObjOrQueueIfOffline(Object obj) throws FFException {
        return this.newWriteRequest()
                .prepareUpdateObj(obj)
                .setQueueWhenOffline(true)
                .execute()
                .getQueuedOperation();
    }
    
    /**
     * Enqueues the operation.
     * 
     * @param obj
     * @return the enqueued operation
     * @throws FFException
     */
    public final FFQueuedOperation queueUpdateObj(Object obj) throws FFException {
    	// Unlike the other queue methods, this checks metadata before login. An object without
    	// metadata therefore raises FFException even when nobody is logged in.
    	FFMetaData metaData = getMetaDataForObj(obj);
    	if (metaData == null) throw new FFException("queueUpdateObj: No metadata found for this object; cannot enqueue");
    	
    	if (!isLoggedIn()) {
    		throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	}
    	// The target is the object's ff_url from its metadata, which is why a missing metadata
    	// record stops the enqueue.
    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.UPDATE_OBJ,
    			obj,
    			metaData.getFfUrl());
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    public final void updateBlob(byte[] data, String mimeType, Object parentObj, String blobAttributeName) throws FFException {
        if (this.isDebug()) {
            // data.length is read here, so with debug on, a null data array throws
            // NullPointerException before any request is built.
            System.out.println("Putting BLOB " + blobAttributeName + " length " + data.length + " mimeType " + mimeType);
        }

        // The response is discarded, so failures show only as FFException from execute().
        this.newWriteRequest()
            .prepareUpdateBlob(data, mimeType, parentObj, blobAttributeName)
            .execute();
    }

    /**
     * Like updateBlob but queued when offline, and it skips the debug log and its read of
     * data.length.
     */
    public final FFQueuedOperation updateBlobOrQueueIfOffline(byte[] data, String mimeType, Object parentObj, String blobAttributeName) throws FFException {
        return this.newWriteRequest()
        .prepareUpdateBlob(data, mimeType, parentObj, blobAttributeName)
        .setQueueWhenOffline(true)
        .execute()
        .getQueuedOperation();
    }
    
    /**
     * Queue the specified operation
     * 
     * @param data
     * @param mimeType
     * @param parentObj
     * @param blobAttributeName
     * @return the enqueued operation
     * @throws FFException
     */
    public final FFQueuedOperation queueUpdateBlob(byte[] data, String mimeType, Object parentObj, String blobAttributeName) throws FFException {        
    	if (!isLoggedIn()) throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	
    	// The parent object, not the blob, must carry metadata, since its URL is the target.
    	FFMetaData metaData = getMetaDataForObj(parentObj);
    	if (metaData == null) throw new FFException("queueUpdateBlob: No metadata found for the parent obj; cannot enqueue");

    	// Blob operations record the parent object's URL plus the blob attribute name, not a URL
    	// of their own.
    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.UPDATE_BLOB,
    			parentObj,
    			metaData.getFfUrl(),
    			data,
    			mimeType,
    			blobAttributeName);
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    public final void deleteBlob(Object parentObj, String blobAttributeName) throws FFException {
        this.newWriteRequest()
            .prepareDeleteBlob(parentObj, blobAttributeName)
            .execute();
    }

    /**
     * The queued variant of deleteBlob; the parent object must still identify the target.
     */
    public final FFQueuedOperation deleteBlobOrQueueIfOffline(Object parentObj, String blobAttributeName) throws FFException {
        return this.newWriteRequest()
        .prepareDeleteBlob(parentObj, blobAttributeName)
        .setQueueWhenOffline(true)
        .execute()
        .getQueuedOperation();
    }
    
    public final FFQueuedOperation queueDeleteBlob(Object parentObj, String blobAttributeName) throws FFException {
    	if (!isLoggedIn()) throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	
    	FFMetaData metaData = getMetaDataForObj(parentObj);
    	if (metaData == null) throw new FFException("queueDeleteBlob: No metadata found for the parent obj; cannot enqueue");

    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.DELETE_BLOB,
    			parentObj,
    			metaData.getFfUrl(),
    			blobAttributeName);
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    /**
     * Deletes the specified object
     * @param obj - the object to be deleted
     * @throws FFException
     */
    public final <T> void deleteObj(T obj) throws FFException {
        // Nothing is returned, and failures show only as exceptions from execute().
        this.newWriteRequest()
            .prepareDeleteObj(obj)
            .execute();
    }
    
    /**
     * T is not used by the parameters, so the caller never needs to supply it.
     */
    public final <T> void deleteObjAtUri(String objRef) throws FFException {
    	this.newWriteRequest()
    		.prepareDeleteObjAtUri(objRef)
    		.execute();
    }
    
    /**
     * The queued variant of deleteObj, which returns the response's queued operation.
     */
    public final FFQueuedOperation deleteObjOrQueueIfOffline(Object obj) throws FFException {
        return this.newWriteRequest()
        .prepareDeleteObj(obj)
        .setQueueWhenOffline(true)
        .execute()
        .getQueuedOperation();
    }
    
    /**
     * Enqueues the deletion of the specified object
     * @param obj - the object to be deleted
     * @return an FFQueuedOperation object
     * @throws FFException
     */
    public final FFQueuedOperation queueDeleteObj(Object obj) throws FFException {
    	if (!isLoggedIn()) throw new FFNotLoggedInException("Not logged-in - cannot en-queue");
    	
    	FFMetaData metaData = getMetaDataForObj(obj);
    	if (metaData == null) throw new FFException("queueDeleteObj: No metadata found for this object; cannot enqueue");

    	// The object itself travels with the delete, alongside its metadata URL.
    	FFQueuedOperation queuedOp = new FFQueuedOperation(
    			getSslUri().toString(),
    			getLoggedInSessionId(),
    			getLoggedInUserGuid(),
    			FFQueuedOperation.QueuedMethod.DELETE_OBJ,
    			obj,
    			metaData.getFfUrl());
    	
    	getOfflineQueueManager().enqueue(queuedOp);
    	return queuedOp;
    }
    
    /**
     * Sets the read and update permissions on the specified object
     *
     * @param obj
     * @param readUsers
     * @param readGroups
     * @param updateUsers
     * @param updateGroups
     * @throws FFException
     */
    public final void setPermission(Object obj, List<FFUser> readUsers, List<FFUserGroup> readGroups, List<FFUser> updateUsers, List<FFUserGroup> updateGroups) throws FFException {
        // The four lists are passed through unchanged. Their meaning for empty or null values is
        // decided by prepareSetPermission.
        this.newWriteRequest()
        .prepareSetPermission(obj, readUsers, readGroups, updateUsers, updateGroups)
        .execute();
    }
    
    /**
     * Resets the permissions of the specified object to the defaults
     *
     * @param obj
     * @throws FFException
     */
    public final void setDefaultPermission(Object obj) throws FFException {
    	this.newWriteRequest()
    	.prepareSetDefaultPermission(obj)
    	.execute();
	}
    
    /////////////////////////////////////////////////////////////////////////////////////
    //
    //  Modern core API - FFWriteReq/Res, FFReadReq/Res, FFQueuedOperation
    //  Grabbag support
    //
    /////////////////////////////////////////////////////////////////////////////////////
	public final <T> List<T> grabBagGetAll(Object obj, String grabBagName) throws FFException {
		// This reads the named grab bag of the given object and returns its members as a list.
		return this.newReadRequest()
		.prepareGrabBagGetAll(obj, grabBagName)
		.execute()
		.getObjs();
	}
    
	/**
	 * This reads the same grab bag as grabBagGetAll, with the query string passed through as
	 * given.
	 */
	public final <T> List<T> grabBagGetAllForQuery(Object obj, String grabBagName, String queryString) throws FFException {
		return this.newReadRequest()
			.prepareGrabBagGetAllForQuery(obj, grabBagName, queryString)
			.execute()
			.getObjs();
    }
    
    /**
     * objsToAdd is typed as Object and handed to prepareGrabBagAdd unchanged.
     */
    public final void grabBagAdd(Object obj, Object objsToAdd, String grabBagName) throws FFException {
        this.newWriteRequest()
        .prepareGrabBagAdd(obj, objsToAdd, grabBagName)
        .execute();
    }
    
    public final void grabBagRemove(Object obj, Object objsToRemove, String grabBagName) throws FFException {
        this.newWriteRequest()
            .prepareGrabBagRemove(obj, objsToRemove, grabBagName)
            .execute();
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    //
    //  Instance management
    //
    /////////////////////////////////////////////////////////////////////////////////////
    /**
     * Logs in using the named server-side script auth service.
     *
     * <pre>{@code
     * ...
     * try {
     *   // Example 1: User managment via custom field-based approach
     *   Map<String,String> props = new HashMap<String,String>();
     *   props.put("password", password);
     *   FFUser user = ff.loginWithScriptAuthService("myAuthService", props);
     *
     * } catch (FFException e) {
     *   // oops
     * }
     *
     * ...
     * }</pre>
     *
     * @param serviceName
     * @param props
     * @return the logged in FFUser
     */
    public abstract FFUser loginWithScriptAuthService(String serviceName, Map<String,String> props) throws FFException;
    public abstract FFUser loginWithScriptAuthService(String serviceName) throws FFException;
    
    /**
     * Retrieves the access token for the named script auth service.
     *
     * @param serviceName - the name of the script auth service
     * @param afterUri - the URI that the user's browser will end up on after the handshake is complete
     * @throws FFException
     */
    public abstract void retrieveAccessTokenForScriptAuthService(String serviceName, URI afterUri) throws FFException;
    
    /**
     * @param serviceName
     * @return the authentication token for the named script auth service
     */
    public abstract String getTokenForScriptAuthService(String serviceName);
    
    /**
     * @param serviceName
     * @return the authentication secret for the named script auth service
     */
    public abstract String getSecretForScriptAuthService(String serviceName);
    
    /**
     * @param serviceName
     */
    public abstract void clearTokenForScriptAuthService(String serviceName);
    
    /**
     * Use this method to specify the token in apps that won't otherwise retrieve it.  E.g. if your app has
     * already obtained the token via an OAuth handshake outside the ZenlaFen SDK
     *
     * @param serviceName
     * @param token
     */
    public abstract void  setTokenForScriptAuthService(String serviceName, String token);
    
    /**
     * Sets the token and secret to use for the named script auth service.
     *
     * @param serviceName
     * @param token
     * @param secret
     */
    public abstract void setTokenAndSecretForScriptAuthService(String serviceName, String token, String secret);
    
    /**
     * Sets the secret to use for the named script auth service.
     *
     * @param serviceName
     * @param secret
     */
    public abstract void setSecretForScriptAuthService(String serviceName, String secret);
    
    public abstract void setCallbackUriForScriptAuthService(String serviceName, URI callbackUri);
    public abstract URI getCallbackUriForScriptAuthService(String serviceName);
    public abstract URI authUriForScriptAuthService(String serviceName) throws FFException;
    
    /**
     * @return true if a user is logged in
     */
    public abstract boolean isLoggedIn();
    
    /**
     * @param username
     * @param password
     * @return the logged in user as FFUser object
     * @throws FFException
     */
    public abstract FFUser login(String username, String password) throws FFException;
    
    /**
     * Logs out the current user.
     */
    public abstract void logout() throws FFException;
    
    /**
     * Enables or disables detailed debug output to the console.
     *
     * @param isDebug - true to inform the SDK that we're running in debug mode
     */
    public abstract void setDebug(boolean isDebug);
    
    /**
     * Simulates loss of network connectivity, for testing.
     *
     * @param isOffline - true to have the process "drop" network connectivity
     */
    public abstract void setSimulatingOffline(boolean isOffline) ;
    
    
    /**
     * The application level setting determines the default queueing behavior of WRITE requests made while offline;
     * this may be overridden for individual calls by setting queueWhenOffline on those individual calls.
     *
     * @param defaultQueueWhenOffline true means queue all WRITE ops when offline, false means don't
     */
    public abstract void setDefaultQueueWhenOffline(boolean defaultQueueWhenOffline);
    public abstract boolean isDefaultQueueWhenOffline();
    
    /**
     * This setting indicates what we should do if we ask to fetch an object and we find that object in the cache.
     *
     * @param defaultUseCachedIfCached true means always return the cached object and do *not* contact the back-end service, false means
     * always attempt to contact the back-end service and only use cache if that fails.
     */
    public abstract void setDefaultUseCachedIfCached(boolean defaultUseCachedIfCached);
    public abstract boolean isDefaultUseCachedIfCached();
    
    /**
     * The UseCachedIfOffline setting specifies whether we'd prefer to use the cache when offline.
     *
     * @param defaultUseCachedIfOffline
     */
    public abstract void setDefaultUseCachedIfOffline(boolean defaultUseCachedIfOffline);
    public abstract boolean isDefaultUseCachedIfOffline();
    
    /**
     * Having this setting set to true means the application only ever reads from the cache.
     *
     * @param useCachedOnly true means always return the cached object and do *not* contact the back-end service.
     */
    public abstract void setDefaultUseCachedOnly(boolean useCachedOnly);
    public abstract boolean isDefaultUseCachedOnly();

    /**
     * Set the default cache response - i.e. whether, in addition to returning the response from a call,
     * the result is stored in the local cache.  This can be overridden for each individual call.
     *
     * @param defaultCacheResponse
     */
    public abstract void setDefaultCacheResponse(boolean defaultCacheResponse);
    public abstract boolean isDefaultCacheResponse();
    
    /**
     * Registers the specified user with the specified password.
     * @param userToRegister
     * @param password
     * @return the newly created FFUser object
     * @throws FFException
     */
    public abstract FFUser registerUser(FFUser userToRegister, String password) throws FFException;
    
    public abstract void setMetaDataForObj(FFMetaData metaData, Object obj);
    /**
     * This can return null, and each queue method throws when it does.
     */
    public abstract FFMetaData getMetaDataForObj(Object obj);
    
    /**
     * <p>This method simulates failure so it is possible to test failure modes.  Setting this
     * to a value of 3 (for example) means the next 3 requests will fail - but subsequent requests will be fine.</p>
     * 
     * @param simulatedHttpFailures - how many calls will fail (counts downwards)
     */
    public abstract void setSimulateHttpFailureForNextCalls(int simulatedHttpFailures);
    /**
     * This reads the current count of simulated HTTP failures still to come.
     */
    public abstract int getSimulateHttpFailureForNextCalls();
    
    public abstract URI getBaseUri();
    public abstract URI getSslUri();
    
    public abstract void loadRefsForObj(Object obj) throws FFException;
    public abstract void loadBlobsForObj(Object obj) throws FFException;
    
    /**
     * @return an (empty) instance of FFReadRequest, suitable for executing a read call
     */
    public abstract FFReadRequest newReadRequest() throws FFNoLocalStorageException;
    /**
     * This is declared to throw FFNoLocalStorageException, and every write helper above starts
     * here.
     */
    public abstract FFWriteRequest newWriteRequest() throws FFNoLocalStorageException;
    public abstract boolean isDefaultStoreToCacheWhenComplete();
    public abstract void setDefaultStoreToCacheWhenComplete(boolean defaultStoreToCacheWhenComplete);
    public abstract boolean isAutoLoadRefs();
    public abstract void setAutoLoadRefs(boolean autoLoadRefs);
    public abstract boolean isAutoLoadBlobs();
    public abstract void setAutoLoadBlobs(boolean autoLoadBlobs);

    /**
     * @return the logged in FFUser object, or null if no user is logged-in
     */
    public abstract FFUser getLoggedInUser();
    
    public abstract String getLoggedInSessionId();

    /**
     * This is not abstract, so subclasses inherit it and get the GUID from getLoggedInUser().
     */
    public String getLoggedInUserGuid() {
        // This returns null when nobody is logged in, rather than throwing.
        return getLoggedInUser() == null ? null : getLoggedInUser().getGuid();
    }

    /**
     * This replaces the dispatcher field; getInstance() does not call it.
     */
    public void setDispatcher(ZenlaFenDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract int getNetworkRequestCount();
    public abstract void forgetObj(Object obj);
    public abstract void forgetAllObjs();
    public abstract void simulateRestart();

    public abstract boolean isSimulatingOffline();
    public abstract int getTimeoutInMilliseconds();
    public abstract void setTimeoutInMilliseconds(int timeoutInMilliseconds);
    public abstract boolean isDebug();
    public abstract void setLocalStorage(FFLocalStorage localStorage);
    public abstract FFLocalStorage getLocalStorage();
    public abstract List<FFQueuedOperation> getQueuedOperations();
    public abstract void dequeue(FFQueuedOperation reqToDequeue);

    public abstract void setQueueDelegate(FFQueueDelegate queueDelegate);
    public abstract FFQueueDelegate getQueueDelegate();
    public abstract Map<String,String> getCustomHttpHeaders();
    public abstract void setCustomHttpHeaders(Map<String, String> customHttpHeaders);
    /**
     * Unlike getMetaDataForObj, this throws instead of returning null.
     */
    public abstract FFMetaData getMetaDataOrThrowException(Object obj) throws FFException;
    public abstract void addRealMetaData(String objRef, FFMetaData zenlaFenMetaData);
    public abstract FFMetaData getRealMetaData(String key);
    public abstract boolean haveRealMetaData(String objRef);
    public abstract void removeRealMetaData(String objRef);
    public abstract FFObjectMapper getObjectMapper();
    public abstract FFOfflineQueueManager getOfflineQueueManager();



    /**************************************************/

    /* Push Notification Infrastructure               */

    /**************************************************/


    /**
     * @return the value of the <em>local-device-specific</em> NotificationID.
     */
    public abstract String getNotificationID();
    
    /**
     * Registers the push-notification ID of this device with the back-end service.
     *
     * @param notificationID
     */
    public abstract void registerNotificationID(String notificationID) throws FFException;
    
    /**
     * Unregisters the push-notification ID of this device.
     */
    public abstract void unregisterNotificationID() throws FFException;
    
    public abstract FFUser registerWithScriptAuthService(String serviceName, Map<String, String> props) throws FFException;
    public abstract FFUser registerWithScriptAuthService(String serviceName) throws FFException;
}
