/*
 * Wraps one outcome of a read request: cached bytes, a ready-made list (used for the 404 empty
 * result) or a network response holder, and turns it into objects on demand. getObjs chooses the
 * source in that order: the cache flag first, then the list, then the holder. Cached and network
 * JSON are bound through the owning connection, followed by reference attachment and one pass over
 * the queued references. getObj and getRawResponse build on the same state, and the null-allowed
 * flag decides whether missing data yields null or an exception. The connection is always reached
 * through the request.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFReadResponse;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

//===============================================================================================================================
//===
//===  ____ ____ ____ ___  ____ _  _ ____ ____
//===  |__/ |___ |__| |  \ |  | |\ | [__  |___
//===  |  \ |___ |  | |__/ |__| | \| ___] |___
//===
//===============================================================================================================================

public class FFHttpReadResponse implements FFReadResponse
{
    /**
     * May be null after a cache-only miss.
     */
    private byte[]                 responseFromCache    = null;
    private ZenlaFenHttpImpl.FFResponseHolder responseHolder = null;
    /**
     * Stays "n/a" for network responses until getObjs copies the holder's message.
     */
    private String                 statusMessage        = "n/a";
    /**
     * When true, a cache miss or an empty result from getObj yields null instead of an exception.
     */
    private boolean                nullResponseAllowed  = false;
    /**
     * Set only by the list constructor and returned as-is by getObjs.
     */
    private List fakeObjs;
    private FFHttpReadRequest      request;
    /**
     * The list constructor leaves this false, so getObjs reaches its fakeObjs branch.
     */
    private boolean responseCameFromCache;

    //=================================================================================
    //   Constructors
    //=================================================================================
    public FFHttpReadResponse(FFHttpReadRequest request, ZenlaFenHttpImpl.FFResponseHolder responseHolder) {
        this.request            = request;
        this.responseHolder     = responseHolder;
        this.responseCameFromCache = false;
    }

    public FFHttpReadResponse(FFHttpReadRequest request, List responseFake, String statusMessageFake) {
        this.request            = request;
        this.fakeObjs           = responseFake;
        this.statusMessage      = statusMessageFake;

    }

    public FFHttpReadResponse(FFHttpReadRequest request, byte[] responseFromCache) {
        this.request            = request;
        this.responseFromCache  = responseFromCache;
        this.responseCameFromCache = true;
        statusMessage = "Response came from cache";
    }

    //=================================================================================
    //   responseCameFromCache
    //=================================================================================
    public boolean responseCameFromCache() { return responseCameFromCache; }

    //=================================================================================
    //   setNullResponseAllowed
    //=================================================================================
    public FFReadResponse setNullResponseAllowed(boolean nullResponseAllowed) {
        this.nullResponseAllowed = nullResponseAllowed;
        return this;
    }
    public boolean isNullResponseAllowed() {
        return nullResponseAllowed;
    }

    //=================================================================================
    //   getStatusMessage
    //=================================================================================
    public String getStatusMessage() {
        return statusMessage;
    }

    //=================================================================================
    //   getObjs
    //=================================================================================
    public <T> List<T> getObjs() throws FFException {
        List objs = null;

        // The cache flag is tested first, so a cache response never looks at the list or the
        // holder.
        if (responseCameFromCache) {
            if (responseFromCache == null) {
                if (!isNullResponseAllowed()) {
                    throw new FFExceptionNotCached("Nothing was found in cache");
                }
            } else {
                // Decoded with the platform default charset, mirroring getBytes in
                // FFHttpReadRequest.execute.
                String jsonFromCache = new String(responseFromCache);

                ObjectMapper mapper = getFF().getObjectMapper().getObjMapperForDeserialization();
                try {
                    JsonNode response = mapper.readValue(jsonFromCache, JsonNode.class);
                    // Attachment then passes true, false where the network branch passes false and
                    // the request's cache flag.
                    objs = getFF().bindObjectsFromJson(response, null, null);

                    for (Object o : objs) {
                        getFF().attachReferencedObjects(o, true, false);
                    }
                    // Runs once after every bound object has been attached, not once per object.
                    getFF().processQueuedFFRefsToLoad(true, false);
                } catch (IOException e) {
                    // Parse failures surface as FFException with the IOException as cause.
                    throw new FFException("Failed to deserialize JSON - " + e.getMessage(), e);
                }
            }
        } else if (fakeObjs != null)
        {
            objs = fakeObjs;
        } else {
            //===== We have JSON obtained from the server - deserialize it and attach the referenced objects
            responseHolder.deserializeAndProcessResponse();

            for (Object o : responseHolder.getObjs()) {
                getFF().attachReferencedObjects(o, false, request.isCacheResponse());
            }
            getFF().processQueuedFFRefsToLoad(false, request.isCacheResponse());
            // Replaces the default "n/a" with the server's message once the holder has been
            // processed.
            statusMessage = responseHolder.getStatusMessage();
            objs = responseHolder.getObjs();
        }

        return objs;
    }

    //=================================================================================
    //   getObj
    //=================================================================================
    public <T> T getObj() throws FFException {
        T obj = null;

        // Built on getObjs, so it throws the same exceptions for cache misses and parse failures.
        List objs = getObjs();

        if (objs == null) {
            if (!isNullResponseAllowed()) {
                throw new FFExceptionNotCached("Nothing was found in cache");
            }
        } else {
            // More than one item is always an error; an empty list throws unless nulls are
            // allowed, e.g. a 404's empty list with nullResponseAllowed true gives null.
            if (objs.size() > 1) {
                throw new FFException("getObj() should return at most one object - actually retrieved " + objs.size());
	    } else if (objs.size() == 0 && nullResponseAllowed == false) {
                throw new FFException("getObj() returned null ");
	    } else if (objs.size() != 0) {
		// Unchecked cast: the element type is not verified here.
		obj = (T)objs.get(0);
	    }
	}
        return obj;
    }
    

    //=================================================================================
    //   getRawResponse
    //=================================================================================
    public byte[] getRawResponse()
        throws FFExceptionNotCached {
            byte[] response = null;

            // Mirrors getObjs for cache responses; for a list response neither branch applies, so
            // the result is null.
            if (responseCameFromCache) {
                if (responseFromCache == null) {
                    if (!isNullResponseAllowed()) {
                        throw new FFExceptionNotCached("Nothing was found in cache");
                    }
                } else {
                    response = responseFromCache;
                }
            } else if (responseHolder != null) {
                // On the network path the holder's raw bytes are returned; a 404 response has none.
                response = responseHolder.getRawResponse();
            }
            return response;
        }

        //=================================================================================
        //   FFReadResponse.getFF
        //=================================================================================
        public ZenlaFenHttpImpl getFF() {
            // Every lookup of the connection goes through the request, which holds the only
            // reference to it.
            return request.getFF();
        }

}
