/*
 * Holds the shared state behind a ZenlaFen client: base and SSL URIs (rewritten for the Android
 * emulator when the host is localhost), login state, a request counter, caching defaults and an
 * optional offline queue manager. Two stores work as a pair: _metaData maps each object instance
 * to its FFMetaData, and _objCache maps that metadata's URL back to the object.
 * addMetaDataAndAddToCache fills both stores and forgetObj clears both. Static helpers turn
 * relative paths into full request URLs under the SSL URI. simulateRestart drives the queue
 * manager, caches, local storage and logout in a fixed order to mimic an app relaunch.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFLocalStorage;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueueDelegate;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.json.FFObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Abstract base class for the ZenlaFen implementations, holding connection settings,
 * the logged-in user, the in-memory object cache and the object metadata store.
 */
public abstract class ZenlaFenBaseImpl extends ZenlaFen {
    
    /**
     * Each constant's name becomes a path segment in prefixUrlAndReplaceSpaces, so resources
     * yields "/ff/resources" and ext yields "/ff/ext". The constant none leaves the path without a
     * prefix.
     */
    public enum APIPrefixType{
        ext,
        resources,
        none
    }

    public static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 3000;

    /**
     * Only incrementNetworkRequestCount changes this, and it holds the instance lock while doing
     * so; getNetworkRequestCount reads it without that lock.
     */
    protected int networkRequestCount = 0;

    // Connection stuff
    private URI baseUri;
    private URI sslUri;
    private boolean loggedIn = false;
    private int timeoutInMilliseconds = DEFAULT_TIMEOUT_IN_MILLISECONDS;
    private boolean debug = false;
    private boolean autoLoadRefs = true;
    private boolean autoLoadBlobs = true;
    private boolean simulatingOffline = false;
    /**
     * Maps a local URL string to the FFMetaData recorded for the same object on the server side.
     * The has/get/add/remove methods below are direct map calls, so a second add for the same
     * local URL replaces the first.
     */
    private Map<String, FFMetaData> localToRealMetaDataMap = new HashMap<String, FFMetaData>();

    // JSON mapping
    private FFObjectMapper objectMapper;

    // Handling of logged-in user (if any)
    private FFUser loggedInUser;
    private String loggedInSessionId;

    // In-mem object cache
    private final Map<String, Object> _objCache = new HashMap<String, Object>();

    // Metadata store
    private final Map<Object, FFMetaData> _metaData = new IdentityHashMap<Object, FFMetaData>();

    // Offline queueing
    private FFOfflineQueueManager queueManager;
    private FFLocalStorage localStorage;
    private FFQueueDelegate queueDelegate;

    /**
     * All six request defaults start false and change only through their setters further down.
     */
    private boolean defaultCacheResponse = false;
    private boolean defaultUseCachedOnly = false;
    private boolean defaultUseCachedIfCached = false;
    private boolean defaultUseCachedIfOffline = false;
    private boolean defaultStoreToCacheWhenComplete = false;
    private boolean defaultQueueWhenOffline = false;

    public static final String ANDROID_LOCALHOST_EQUIV = "10.0.2.2";

    /**
     * Host names which are considered trusted. By default, localhost, 127.0.0.1
     * and 10.0.2.2 are included.
     */
    protected static HashSet<String> trustedHosts;

    static {
        trustedHosts = new HashSet<String>();
        addTrustedHost("localhost");
        addTrustedHost(ANDROID_LOCALHOST_EQUIV);
        addTrustedHost("127.0.0.1");
        addTrustedHost("10.0.2.2");
    }

    /**
     * Add the trusted host.
     *
     * @param hostname the host name
     */
    public static void addTrustedHost(String hostname) {
        trustedHosts.add(hostname);
    }

    /**
     * The Android rewrite happens before any other field is set, so everything afterwards sees the
     * final URIs. With enableOfflineQueue false, queueManager stays null, and getQueuedOperations,
     * dequeue, setLocalStorage and simulateRestart all check for that.
     */
    public ZenlaFenBaseImpl(URI baseUri_, URI sslUri_, FFLocalStorage localStorage_,
            boolean enableOfflineQueue) {
        if (this.isAndroid()) {
            this.baseUri = this.androidize(baseUri_);
            this.sslUri = this.androidize(sslUri_);
        } else {
            this.baseUri = baseUri_;
            this.sslUri = sslUri_;
        }
        this.objectMapper = new FFObjectMapper(this);
        if (enableOfflineQueue) {
            this.queueManager = new FFOfflineQueueManagerDefaultImpl(this);
        }
        this.localStorage = localStorage_;
        // Registers this instance as the main ZenlaFen only when none is set yet; later instances
        // leave the existing main in place.
        if (_main == null) {
            ZenlaFen.setMain(this);
        }
    }

    public ZenlaFenBaseImpl(URI baseUri, URI sslUri, FFLocalStorage localStorage) {
        // Leaves the offline queue enabled; the only way to turn it off is the four-argument
        // constructor.
        this(baseUri, sslUri, localStorage, true);
    }

    public ZenlaFenBaseImpl(URI baseUri, URI sslUri) {
        // Starts with no local storage, but still creates a queue manager; storage can be attached
        // later through setLocalStorage.
        this(baseUri, sslUri, null);
    }

    @Override
    public FFOfflineQueueManager getOfflineQueueManager() {
        return queueManager;
    }

    /**
     * Swaps the manager without calling clearAndReload, unlike setLocalStorage.
     */
    protected void setQueueManager(FFOfflineQueueManager queueManager) {
        this.queueManager = queueManager;
    }

    @Override
    public FFLocalStorage getLocalStorage() {
        return localStorage;
    }

    @Override
    public void setLocalStorage(FFLocalStorage localStorage) {
        // Passing null only clears the field and skips the reload. simulateRestart relies on this
        // to detach storage for a moment.
        this.localStorage = localStorage;
        // operations stored by an earlier run are picked up once the storage is known
        if (localStorage != null && queueManager != null) queueManager.clearAndReload();
    }

    @Override
    public int getNetworkRequestCount() {
        return this.networkRequestCount;
    }

    /**
     * Synchronized on the instance, so two concurrent increments both count.
     */
    protected synchronized void incrementNetworkRequestCount() {
        this.networkRequestCount++;
    }

    /**
     * Replaces a "localhost" host with the Android emulator's address for the host machine.
     *
     * @param proposedURI
     * @return an Android-friendly URI.
     */
    private URI androidize(URI proposedURI) {
        String resultString, proposedURIString;
        URI resultURI;
        resultURI = proposedURI;

        // If it's "localhost", switch for "10.0.2.2"
        if (proposedURI.getHost().equalsIgnoreCase("localhost")) {
            proposedURIString = proposedURI.toString();
            resultString = proposedURIString.replace("localhost", ANDROID_LOCALHOST_EQUIV);
            System.out.println("Androidizing " + proposedURI.toString() + " to " + resultString);
            try {
                // If the rewritten text is not a valid URI, the error is printed and the original
                // URI is returned.
                resultURI = new URI(resultString);
            } catch (URISyntaxException e) {
                System.err.println("Failed to Androidize " + proposedURI.toString());
            }
        }
        return resultURI;
    }

    @Override
    public final FFQueueDelegate getQueueDelegate() {
        return queueDelegate;
    }

    @Override
    public final void setQueueDelegate(FFQueueDelegate queueDelegate_) {
        this.queueDelegate = queueDelegate_;
    }

    //
    // Accessors
    //
    @Override
    public final FFObjectMapper getObjectMapper() {
        return objectMapper;
    }

    @Override
    public final URI getBaseUri() {
        return baseUri;
    }

    protected final void setBaseUri(URI baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public final URI getSslUri() {
        return sslUri;
    }

    protected final void setSslUri(URI sslUri) {
        this.sslUri = sslUri;
    }

    //
    // Handling of logged-in user, if any
    //
    @Override
    public final FFUser getLoggedInUser() {
        return this.loggedInUser;
    }

    protected final void setLoggedInUser(FFUser user) {
        this.loggedInUser = user;
    }

    @Override
    public final String getLoggedInSessionId() {
        return this.loggedInSessionId;
    }

    protected final void setLoggedInSessionId(String loggedInSessionId) {
        this.loggedInSessionId = loggedInSessionId;
    }

    @Override
    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    protected final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public final int getTimeoutInMilliseconds() {
        return timeoutInMilliseconds;
    }

    @Override
    public final void setTimeoutInMilliseconds(int timeoutInMilliseconds) {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    @Override
    public final boolean isDebug() {
        return debug;
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public final boolean isAutoLoadRefs() {
        return autoLoadRefs;
    }

    @Override
    public final void setAutoLoadRefs(boolean autoLoadRefs_) {
        this.autoLoadRefs = autoLoadRefs_;
    }

    @Override
    public final boolean isAutoLoadBlobs() {
        return autoLoadBlobs;
    }

    @Override
    public final void setAutoLoadBlobs(boolean autoLoadBlobs) {
        this.autoLoadBlobs = autoLoadBlobs;
    }

    @Override
    public boolean isSimulatingOffline() {
        return this.simulatingOffline;
    }

    @Override
    public void setSimulatingOffline(boolean simulatingOffline_) {
        this.simulatingOffline = simulatingOffline_;
    }

    @Override
    public boolean haveRealMetaData(String localUrl) {
        return this.localToRealMetaDataMap.containsKey(localUrl);
    }

    @Override
    public FFMetaData getRealMetaData(String localUrl) {
        return localToRealMetaDataMap.get(localUrl);
    }

    @Override
    public void addRealMetaData(String localUrl, FFMetaData realMetaData) {
        this.localToRealMetaDataMap.put(localUrl, realMetaData);
    }

    @Override
    public void removeRealMetaData(String localUrl) {
        this.localToRealMetaDataMap.remove(localUrl);
    }

    //
    // Object cache
    //
    protected final Object getFromInMemCache(String url) {
        // Each cache method locks the map itself, the same lock that forgetAllObjs, forgetObj and
        // dumpCache take.
        synchronized (_objCache) {
            return _objCache.get(url);
        }
    }

    protected final void addToInMemCache(String url, Object object) {
        synchronized (_objCache) {
            this._objCache.put(url, object);
        }
    }

    protected final void removeFromInMemCache(String url) {
        synchronized (_objCache) {
            this._objCache.remove(url);
        }
    }

    //
    // MetaData Map
    //
    @Override
    public final void forgetAllObjs() {
        System.out.println("Forgetting all objects");
        // The two maps are cleared one after the other under their own locks, never while holding
        // both at once.
        synchronized (_metaData) {
            _metaData.clear();
        }
        synchronized (_objCache) {
            _objCache.clear();
        }
        System.out.println("All objects forgotten");
    }

    @Override
    public final FFMetaData getMetaDataForObj(Object object) {
        // First looks up the instance by identity, because _metaData is an IdentityHashMap. Two
        // equal but distinct objects therefore have separate entries. If no entry exists, a public
        // no-argument getFfUrl is called through reflection. A non-null result produces a new
        // FFMetaData holding only that URL. This metadata is not stored, so each call builds a
        // fresh one. A null object returns null.
        FFMetaData metaData = null;
        Object objUrlObj;
        Method objUrlGetter;
        String objUrl = null;

        if (object != null) {
            synchronized (_metaData) {
                metaData = _metaData.get(object);
            }

            // If it doesn't exist in the _metaData, see if we can extract it from the object
            if (metaData == null) {
                // Check for FFUrl attribute
                objUrlGetter = getMethod(object, "getFfUrl");
                if (objUrlGetter != null) {
                    try {
                        objUrlObj = objUrlGetter.invoke(object);
                        if (objUrlObj != null) {
                            // If getFfUrl returns something other than a String, this cast throws
                            // ClassCastException. The Throwable handler below catches it and
                            // treats the object as having no URL.
                            objUrl = (String) objUrlObj;
                        } else {
                            objUrl = null;
                        }
                    } catch (Throwable t) {
                        // Any failure during the call, whether access, invocation or cast, is
                        // printed and leaves the result null.
                        t.printStackTrace();
                        objUrl = null;
                    }
                    if (objUrl != null) {
                        metaData = new FFMetaData();
                        metaData.setFfUrl(objUrl);
                    }
                }
            }
        }
        return metaData;
    }

    @Override
    public final FFMetaData getMetaDataOrThrowException(Object object) throws FFException {
        // Uses the same identity-then-getFfUrl lookup, and turns a null result (including a null
        // object) into an FFException.
        FFMetaData metaData = getMetaDataForObj(object);
        if (metaData == null) {
            throw new FFException("Unable to locate FFMetaData for object [" + object + "]");
        }
        return metaData;
    }

    /**
     * Replaces any earlier metadata for the same instance. The URL cache is not touched.
     */
    protected final void addMetaData(Object object, FFMetaData metaData) {
        synchronized (_metaData) {
            this._metaData.put(object, metaData);
        }
    }
    
    /**
     * metaData must be non-null, since its URL becomes the cache key. If a second object arrives
     * with the same URL, it replaces the first in the cache, while both keep their own metadata
     * entries.
     */
    protected final void addMetaDataAndAddToCache(Object object, FFMetaData metaData) {
        this.addMetaData(object, metaData);
        this.addToInMemCache(metaData.getFfUrl(), object);
    }

    @Override
    public void setMetaDataForObj(FFMetaData metaData, Object object) {
        // Records metadata only. The object is not put into the URL cache, so getFromInMemCache
        // will not find it.
        addMetaData(object, metaData);
    }

    @Override
    public final void forgetObj(Object object) {
        synchronized (_metaData) {
            // The cache removal runs while the _metaData lock is still held, so here the lock
            // order is _metaData then _objCache. The removal drops whatever object the cache holds
            // under that URL.
            FFMetaData metaData = this._metaData.remove(object);
            if (metaData != null) {
                removeFromInMemCache(metaData.getFfUrl());
            }
        }
    }

    /**
     * Prints each identity key with its metadata while holding the map lock, so no writer can
     * change the map mid-dump.
     */
    public final void dumpMetaData() {
        System.out.println("\n\n\nAll MetaData:\n");
        synchronized (_metaData) {
            for (Object key : _metaData.keySet()) {
                System.out.println("Object: " + key + "\nMetadata: " + _metaData.get(key));
            }
        }
    }

    public final void dumpCache() {
        System.out.println("\n\n\nAll Objects in cache:\n");
        synchronized (_objCache) {
            for (String key : _objCache.keySet()) {
                System.out.println("URL: " + key + "\nObject: " + _objCache.get(key));
            }
        }
    }

    //
    // URL utilities
    //
    public static URL getURL(ZenlaFen ff, String urlStr, APIPrefixType prefixType) throws FFException {
        String resultString;
        URL url;

        // Will avoid prefixing the URLSTR with SSLURI if it starts with "http"
        if (!urlStr.startsWith("http")) {
            resultString = ff.getSslUri().toString() + prefixUrlAndReplaceSpaces(urlStr, prefixType);
        } else {
            resultString = urlStr;
        }
        try {
            url = new URL(resultString);
        } catch (MalformedURLException mue) {
            // Keeps the original exception as the cause and puts the failing string in the
            // message.
            throw new FFException("MalformedURLException when trying to create URL from " + resultString + " : " + mue.getMessage(), mue);
        }
        return url;
    }

    /**
     * Class.getMethod finds public methods only, including inherited ones. A missing method gives
     * null rather than an exception.
     */
    protected Method getMethod(Object object, String methodName) {
        Method methodMethod = null;

        try {
            methodMethod = object.getClass().getMethod(methodName);
        } catch (NoSuchMethodException nsme) {
        }
        return methodMethod;
    }

    /**
     * Tries the argument's exact class as the parameter type, then each superclass up to Object;
     * interfaces are never tried. For example, an Integer argument tries Integer, then Number,
     * then Object. arg must be non-null.
     */
    protected Method getMethod(Object object, String methodName, Object arg) {
        Class argClass = arg.getClass();
        Method methodMethod = null;

        while ((methodMethod == null) && (argClass != null)) {
            methodMethod = null;
            try {
                methodMethod = object.getClass().getMethod(methodName, argClass);
            } catch (NoSuchMethodException nsme) {

            }
            if (methodMethod == null) {
                argClass = argClass.getSuperclass();
            }
        }
        return methodMethod;
    }

    public static String prefixUrlAndReplaceSpaces(String path_, APIPrefixType prefixType) {
        String path = path_;

        // A leading slash is added first, so "ff/ext/x" becomes "/ff/ext/x". That path then
        // already starts with "/ff" and gets no further prefix.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // For example, "my items" with ext becomes "/my items", then "/ff/ext/my items", then
        // "/ff/ext/my%20items". Spaces are the only characters encoded.
        if ((prefixType != APIPrefixType.none) && !path.startsWith("/ff")) {
            path = "/ff/" + prefixType.toString() + path;

        }
        if (path.contains(" ")) {
            path = path.replace(" ", "%20");
        }
        return path;
    }

    public static String prefixUrlAndReplaceSpaces(String path_, String prefixType) {
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // ext, resources or none.
        return prefixUrlAndReplaceSpaces(path_, APIPrefixType.valueOf(prefixType));
    }

    public static String convertStreamToString(InputStream is) {
        String result = null;
        if (is == null) {
            result = null;
        } else {
            try {
                Scanner s = new Scanner(is);
                // "\\A" only matches the start of input, so next() returns the whole stream as one
                // token, decoded with the platform default charset. An empty stream throws
                // NoSuchElementException, which yields "". The finally block closes the stream in
                // every case.
                result = s.useDelimiter("\\A").next();
            } catch (NoSuchElementException nsee) {
                result = "";
            } finally {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }

        return result;
    }

    @Override
    public List<FFQueuedOperation> getQueuedOperations() {
        // With the queue disabled, this returns an immutable empty list instead of null.
        return this.queueManager == null ? Collections.<FFQueuedOperation>emptyList() : this.queueManager.getQueuedOperations();
    }

    @Override
    public void dequeue(FFQueuedOperation op) {
        if (this.queueManager != null) this.queueManager.dequeue(op);
    }

    @Override
    public void simulateRestart() {
        // The order matters. Queue processing stops first, so no queued operation runs while the
        // caches are cleared and the queue reloads. Storage is detached before logout and restored
        // after it. Queue processing restarts only after the restore. Each queue step is skipped
        // when queueManager is null.
        System.err.println("****************************************************");
        System.err.println("*** ZenlaFenBaseImpl.simulateRestart() starting");

        System.err.println("*** simulateRestart: oqm.stopQueueProcessing");
        // The queue steps are skipped when the constructor got enableOfflineQueue false.
        if (getOfflineQueueManager() != null) getOfflineQueueManager().stopQueueProcessing();
        System.err.println("*** simulateRestart: forgetAllObjs");
        forgetAllObjs();
        System.err.println("*** simulateRestart: oqm.clearAndReload");
        if (getOfflineQueueManager() != null) getOfflineQueueManager().clearAndReload();
        FFLocalStorage ls = this.localStorage;
        System.err.println("*** simulateRestart: setLocalStorage(null)");
        setLocalStorage(null);
        System.err.println("*** simulateRestart: logout");
        try {
            logout();
        } catch (FFException ffe) {
            // Ignore
        } finally {
            // Login state is cleared even if logout throws, so the restarted client is always
            // logged out.
            setLoggedInUser(null);
            setLoggedInSessionId(null);
            setLoggedIn(false);
        }
        System.err.println("*** simulateRestart: setLocalStorage(saved local storage)");
        // Restoring non-null storage calls clearAndReload a second time through setLocalStorage.
        // If no storage was attached, this leaves it null and skips that reload.
        setLocalStorage(ls);
        System.err.println("*** simulateRestart: oqm.startQueueProcessing");
        if (getOfflineQueueManager() != null) getOfflineQueueManager().startQueueProcessing();
        System.err.println("*** ZenlaFenBaseImpl.simulateRestart() complete");
        System.err.println("****************************************************");
    }

    @Override
    public boolean isDefaultCacheResponse() {
        return defaultCacheResponse;
    }

    @Override
    public void setDefaultCacheResponse(boolean defaultCacheResponse_) {
        this.defaultCacheResponse = defaultCacheResponse_;
    }

    @Override
    public boolean isDefaultUseCachedOnly() {
        return defaultUseCachedOnly;
    }

    @Override
    public void setDefaultUseCachedOnly(boolean defaultUseCachedOnly_) {
        this.defaultUseCachedOnly = defaultUseCachedOnly_;
    }

    @Override
    public boolean isDefaultUseCachedIfCached() {
        return defaultUseCachedIfCached;
    }

    @Override
    public void setDefaultUseCachedIfCached(boolean defaultUseCachedIfCached_) {
        this.defaultUseCachedIfCached = defaultUseCachedIfCached_;
    }

    @Override
    public boolean isDefaultUseCachedIfOffline() {
        return defaultUseCachedIfOffline;
    }

    @Override
    public void setDefaultUseCachedIfOffline(boolean defaultUseCachedIfOffline_) {
        this.defaultUseCachedIfOffline = defaultUseCachedIfOffline_;
    }

    @Override
    public boolean isDefaultStoreToCacheWhenComplete() {
        return defaultStoreToCacheWhenComplete;
    }

    @Override
    public void setDefaultStoreToCacheWhenComplete(boolean defaultStoreToCacheWhenComplete_) {
        this.defaultStoreToCacheWhenComplete = defaultStoreToCacheWhenComplete_;
    }

    @Override
    public boolean isDefaultQueueWhenOffline() {
        return defaultQueueWhenOffline;
    }

    /**
     * The value is only stored here; within this class, nothing reads it except its getter.
     */
    @Override
    public void setDefaultQueueWhenOffline(boolean defaultQueueWhenOffline_) {
        this.defaultQueueWhenOffline = defaultQueueWhenOffline_;
    }
}
