/*
 * Builds and runs one HTTP GET read against the owning ZenlaFenHttpImpl, choosing between the
 * local cache and the network. The constructor seeds the option flags from the connection's
 * defaults, and each cache-related setter refuses to be switched on while no local storage is
 * configured. One of the prepare methods fixes the target URL exactly once. execute may then run
 * once: it keys the cache by the query name or the URL, reads the cache when any cached-use flag
 * is set, and otherwise goes to the network. On the network path it falls back to cache when
 * offline, turns a 404 into an empty result and stores the fetched JSON when caching is on. Every
 * outcome is wrapped in an FFHttpReadResponse, which is kept in the response field and returned.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFReadRequest;
import com.zenlafen.ffef.FFReadResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//================================================================================================================================
//===
//===  _  _ ___ _  _ ____ ___  ____ ____ ____ ____ ___ _ ____ _  _
//===  |__|  |  |\/| |__|  |  |__/ |__/ |__| |     |  | |  | |\ |
//===  |  |  |  |  | |  |  |  |  \ |  \ |  | |__|  |  | |__| | \|
//===
//===============================================================================================================================

public class FFHttpReadRequest implements FFReadRequest
{
    /**
     * Lets execute serve cached bytes only when the network call throws FFOfflineException and the
     * earlier cache lookup found data.
     */
    private boolean useCachedIfOffline = false;
    /**
     * When true, execute never touches the network and wraps whatever the cache lookup returned,
     * even null.
     */
    private boolean useCachedOnly      = false;
    /**
     * When true and the cache holds an entry, the network is skipped; a cache miss still falls
     * through to the network.
     */
    private boolean useCachedIfCached  = false;
    /**
     * Also passed to FFHttpReadResponse, which hands it to attachReferencedObjects and
     * processQueuedFFRefsToLoad for network results.
     */
    private boolean cacheResponse;              // Note default value is set in the constructor from our owning FF
    /**
     * Optional cache key that replaces the URL; null means the URL string is used.
     */
    private String  queryName          = null;

    //===========================================================================================================
    //===  HTTP-SPECIFIC
    //===========================================================================================================
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Set once by prepareGetFromURL; execute refuses to run while it is still null.
     */
    private URL                 url    = null;

    /**
     * Set at the start of execute, so a second call throws IllegalStateException even if the first
     * one failed.
     */
    private boolean              sent         = false;
    /**
     * Last response built by execute, which also returns it.
     */
    private FFHttpReadResponse   response    = null;
    private ZenlaFenHttpImpl   ff;


    //===========================================================================================================
    //===  CONSTRUCTOR
    //===========================================================================================================
    public FFHttpReadRequest(ZenlaFenHttpImpl ff)  throws FFNoLocalStorageException {
        // Must be assigned before the setters below run, because each setter reads local storage
        // through getFF().
        this.ff = ff;
        // Routing the defaults through the setters means construction throws
        // FFNoLocalStorageException if any cache default is on while local storage is null.
        setCacheResponse(ff.isDefaultCacheResponse());
        setUseCachedIfCached(ff.isDefaultUseCachedIfCached());
        setUseCachedIfOffline(ff.isDefaultUseCachedIfOffline());
        setUseCachedOnly(ff.isDefaultUseCachedOnly());
        return;
    }

    //===========================================================================================================
    //===  EXTERNAL METHODS
    //===========================================================================================================
    public ZenlaFenHttpImpl getFF() { return ff; }

    //=================================================================================
    //===
    //===  OPTIONS
    //===
    //=================================================================================


    //=================================================================================
    //   setCacheResponse
    //=================================================================================
    public FFReadRequest setCacheResponse(boolean cacheResponse)  throws FFNoLocalStorageException {
        // Only enabling is checked: turning caching off always succeeds, even without local
        // storage.
        if (cacheResponse) {
            if (getFF().getLocalStorage() == null) {
                throw new FFNoLocalStorageException("Local storage not configured");
            }
        }
        this.cacheResponse = cacheResponse;
        return this;
    }
    public boolean isCacheResponse() {
        return cacheResponse;
    }

    //=================================================================================
    //   setUseCachedOnly
    //=================================================================================
    public FFReadRequest setUseCachedOnly(boolean useCachedOnly)  throws FFNoLocalStorageException {
        // Same guard as setCacheResponse: only a true value needs local storage.
        if (useCachedOnly) {
            if (getFF().getLocalStorage() == null) {
                throw new FFNoLocalStorageException("Local storage not configured");
            }
        }
        this.useCachedOnly = useCachedOnly;
        return this;                                  // <<=== FLUENT INTERFACE
    }
    public boolean isUseCachedOnly() {
        return useCachedOnly;
    }

    //=================================================================================
    //   setUseCachedIfOffline
    //=================================================================================
    public FFReadRequest setUseCachedIfOffline(boolean useCachedIfOffline)  throws FFNoLocalStorageException {
        // Same guard: the offline fallback reads from local storage, so enabling it requires
        // storage.
        if (useCachedIfOffline) {
            if (getFF().getLocalStorage() == null) {
                throw new FFNoLocalStorageException("Local storage not configured");
            }
        }
        this.useCachedIfOffline = useCachedIfOffline;
        return this;                                  // <<=== FLUENT INTERFACE
    }
    public boolean isUseCachedIfOffline() {
        return useCachedIfOffline;
    }


    //=================================================================================
    //   setUseCachedIfCached
    //=================================================================================
    public FFReadRequest setUseCachedIfCached(boolean useCachedIfCached)  throws FFNoLocalStorageException {
        // Same guard: a cache lookup needs local storage to exist.
        if (useCachedIfCached) {
            if (getFF().getLocalStorage() == null) {
                throw new FFNoLocalStorageException("Local storage not configured");
            }
        }
        this.useCachedIfCached = useCachedIfCached;
        return this;                                  // <<=== FLUENT INTERFACE
    }
    public boolean isUseCachedIfCached() {
        return useCachedIfCached;
    }

    //=================================================================================
    //   setQueryName
    //=================================================================================
    public FFReadRequest setQueryName(String queryName) {
        // Null is accepted and makes execute fall back to the URL as the cache key; names starting
        // with '/' are rejected.
        if (queryName != null && queryName.startsWith("/")) {
            throw new IllegalArgumentException("queryName may not begin with a '/'");
        } 
        this.queryName = queryName;
        return this;                                  // <<=== FLUENT INTERFACE
    }
    public String getQueryName() {
        return queryName;
    }

    //=================================================================================
    //===
    //===  PREPARE
    //===
    //=================================================================================

    //=================================================================================
    //   prepareGetFromURL
    //=================================================================================
    public FFReadRequest prepareGetFromURL(URL url) {
        // The target can be set only once; this check runs before the null check, so a second call
        // throws IllegalStateException even with a null argument.
        if (this.url != null) throw new IllegalStateException("Request already has a target URL");
        if (url       == null) throw new IllegalArgumentException("URL may not be null");
        this.url = url;
        return this;                                  // <<=== FLUENT INTERFACE
    }


    //=================================================================================
    //   prepareGetFromUri
    //=================================================================================
    public FFReadRequest prepareGetFromUri(String uri) {

        // Only spaces are percent-encoded here, e.g. "my list" becomes "my%20list"; other
        // characters pass into the URL unchanged.
        if (uri.contains(" ")) {
            uri = uri.replace(" ", "%20");
        }

        try {
            // The relative URI is appended as plain text to the string form of the connection's
            // SSL URI.
            return prepareGetFromURL(new URL(ff.getSslUri().toString() + uri));        // <<=== FLUENT INTERFACE

        } catch (MalformedURLException e) {
            // MalformedURLException is rethrown unchecked as IllegalArgumentException, keeping the
            // original as cause.
            throw new IllegalArgumentException("Failed to construct target URL", e);
        }
    }

    //=================================================================================
    //   prepareGetFromCollection
    //=================================================================================
    public FFReadRequest prepareGetFromCollection(String collection) {
        // Prefixes the collection path with the resources API prefix via
        // prefixUrlAndReplaceSpaces, then joins it to the SSL base URI in prepareGetFromUri.
        return prepareGetFromUri(ZenlaFenBaseImpl.prefixUrlAndReplaceSpaces(collection, ZenlaFenBaseImpl.APIPrefixType.resources));   // <<=== FLUENT INTERFACE
    }

    //=================================================================================
    //   prepareGetFromExtension
    //=================================================================================
    public FFReadRequest prepareGetFromExtension(String extension) {
        // Same path as prepareGetFromCollection but with the ext prefix type.
        return prepareGetFromUri(ZenlaFenBaseImpl.prefixUrlAndReplaceSpaces(extension,  ZenlaFenBaseImpl.APIPrefixType.ext));                  // <<=== FLUENT INTERFACE
    }

    //=================================================================================
    //   prepareGrabBagGetAll
    //=================================================================================
    public FFReadRequest prepareGrabBagGetAll(Object grabBagOwner, String grabBagName) throws FFException {
        // A null query gives the plain grab-bag path with no parenthesised suffix.
        return prepareGrabBagGetAllForQuery(grabBagOwner, grabBagName, null);                          // <<=== FLUENT INTERFACE
    }

    //=================================================================================
    //   prepareGrabBagGetAllForQuery
    //=================================================================================
    public FFReadRequest prepareGrabBagGetAllForQuery(Object grabBagOwner, String grabBagName, String query) throws FFException {
        // Joins the owner's FF URL from its metadata with the bag name, e.g. owner URL
        // "/Users/abc" and name "friends" give "/Users/abc/friends".
        String urlToGet = ff.getMetaDataOrThrowException(grabBagOwner).getFfUrl() + "/" + grabBagName;
        if (query != null) {
            // The query is wrapped in parentheses, e.g. "age > 3" gives "/Users/abc/friends/(age >
            // 3)"; any spaces are turned into %20 by prepareGetFromUri at the latest.
            urlToGet += "/(" + query + ")";
        }
        // Goes through prepareGetFromCollection so the resources prefix is applied like any other
        // collection read.
        return prepareGetFromCollection(urlToGet);    // <<=== FLUENT INTERFACE
    }

    //=================================================================================
    //===
    //===  EXECUTE
    //===
    //=================================================================================

    //=================================================================================
    //   execute
    //=================================================================================
    public FFReadResponse execute() throws FFException {

        // sent is checked before url, so a request that already ran reports "already been sent"
        // whatever its target.
        if (sent)
            throw new IllegalStateException("Request has already been sent");
        else if (url == null)
            throw new IllegalStateException("Request cannot yet be sent, no target URI");

        // Marked before any cache or network work, so a failed execute cannot be retried on the
        // same object.
        sent = true;

        String reqId;

        if (null == queryName) {                       // Cache key: the query name if set, otherwise the URL
            reqId = url.toString();
        } else {
            // The same key is used for both lookup and storage, so requests sharing a query name
            // share one cache entry even when their URLs differ.
            reqId = queryName;
        }
        // Begin with cache-checking
        if (ff.isDebug())
            System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
        if (ff.isDebug())
            System.out.println("*** " + this.getClass().getSimpleName() + " ***  Begin FFHttpReadRequest.execute() ");
        // Stays null when the cache is not consulted or has no entry; the later branches test it
        // for null.
        byte[] cachedResponse = null; 
        // Filled only on the network path, after invokeHttpRequest and the holder constructor both
        // succeed.
        ZenlaFenHttpImpl.FFResponseHolder responseHolder = null;

        //=========================================================================================================================
        //===
        //===  Either Use cached only (we don't care whether or not the device is online), or
        //===         Use cache if we're offline, or
        //===         Use cache if it exists
        //===
        //===      If any of these options is set then  we must at least check the cache
        //===
        //=========================================================================================================================
        if (isUseCachedOnly() || isUseCachedIfOffline() || isUseCachedIfCached()) {

            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Checking cache for request " + reqId);
            // reqId fills both of the first two key arguments, together with the logged-in user's
            // GUID; storeDataToCache below uses the same three values.
            cachedResponse = ff.getLocalStorage().loadDataFromCache(reqId, reqId, ff.getLoggedInUserGuid());
        }

        // Local variable with the same name as the field; every branch sets both, and the local is
        // what gets returned at the end.
        FFHttpReadResponse response = null;

        //===== If user has specified "use cached only" then ignore everything and return the cched response
        if (isUseCachedOnly()) {
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Serving request " + reqId + " from cache");
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
            // Wraps the lookup result even when it is null; the response's getters then throw
            // FFExceptionNotCached or return null, depending on setNullResponseAllowed.
            this.response = new FFHttpReadResponse(this, cachedResponse);
            response = this.response;
        }

        //===== Otherwise, if content exists in cache and user has spcified use it if we
        //      find any, then return it
        else if ((cachedResponse != null) && isUseCachedIfCached()) {
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Serving request " + reqId + " from cache");
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
            // Only reached on a cache hit with cache-only off; a miss with use-cached-if-cached
            // set falls to the network branch.
            this.response = new FFHttpReadResponse(this, cachedResponse);
            response = this.response;
        }

        //===== Let's try to the network - ony return if it succeeds (and we've cached if necessary)
        else {
            try {
                //===== Try and get things from the network
                if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Hitting network for request " + reqId);
                // The holder only wraps the HTTP result here; its JSON is deserialized later, when
                // the response's getObjs runs.
                responseHolder      = new ZenlaFenHttpImpl.FFResponseHolder(ff, ff.invokeHttpRequest("GET", url, null),false);
                if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Got network response for request " + reqId);
            }
            //===== Exceptions here mean we've tried to hit the network when we are offline.
            //      In that case, we serve the locally cached value (should we have one) - OR
            //      we throw a FFException that we are offline and not serving from cache

            catch (FFOfflineException e) {
                // With the offline flag off, going offline throws even if use-cached-if-cached was
                // set, because that flag only helps when the lookup found data.
                if (isUseCachedIfOffline() && (cachedResponse != null)) {
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Offline - serving cached response for request " + reqId);
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
                    this.response = new FFHttpReadResponse(this, cachedResponse);
                    return this.response;
                } else {
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Offline - and nothing in cache for " + reqId + " - throwing exception");
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
                    // Rethrown as a new FFOfflineException naming the request key, with the
                    // original exception as cause.
                    throw new FFOfflineException("Offline (" + e.getMessage() + "), and nothing in cache for " + reqId, e);
                }
            }
            //===== The one special case here is that when the server responds with a 404, it actually means:
            //          Something looked for didn't exist case
            //          or the last object in a collection was destroyed case
            //      So we return an empty ArrayList
            catch (FFException e) {
                // A 404 becomes a successful empty result; responseHolder is still null whenever
                // the try block threw before assigning it, which gives "No status message".
                if (e.getHttpStatusCode() == 404) {
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  404 response - returning empty ArrayList");
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
                    if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
                    // The empty list is not written to cache; the response's getObjs returns it
                    // directly without any binding.
                    this.response = new FFHttpReadResponse(this, new ArrayList(), (responseHolder == null) ? "No status message" : responseHolder.getStatusMessage());
                    return this.response;
                } else {
                    // Any other failure propagates unchanged, with no fallback to cache.
                    throw e;
                }
            }
            //===== Otherwise we are online - cache the returned JSON where required and wrap the response

            if (isCacheResponse()) {
                if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  Caching network response for request " + reqId);
                // Stores the JSON text under the lookup key; getBytes uses the platform default
                // charset, which matches new String(bytes) on the read side.
                ff.getLocalStorage().storeDataToCache(responseHolder.getResponseJson().getBytes(), reqId, reqId, ff.getLoggedInUserGuid());
            }
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  End   FFHttpReadRequest.execute() ");
            if (ff.isDebug()) System.out.println("*** " + this.getClass().getSimpleName() + " ***  **************************************");
            // The network response keeps the holder, so the status message and objects are read
            // from it on demand.
            this.response = new FFHttpReadResponse(this, responseHolder);
            response = this.response;
        }

        return response;
    }
}
