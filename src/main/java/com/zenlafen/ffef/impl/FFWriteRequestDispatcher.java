/*
 * Wraps an FFWriteRequest so that each setter and prepare method forwards to the delegate on the
 * caller's thread, while execute() runs the delegate's execute() on the ZenlaFenDispatcher's
 * executor and blocks until it completes. Unlike the read side, the FFWriteResponse is returned
 * unwrapped, so its methods run on whichever thread calls them. Session id, user guid, cache and
 * queue settings are held only by the delegate; this wrapper keeps nothing but its two references.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.FFUserGroup;
import com.zenlafen.ffef.FFWriteRequest;
import com.zenlafen.ffef.FFWriteResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * FFWriteRequestDispatcher provides an async dispatcher for synchronous FF
 * write requests.  That is, it wraps a {@link FFWriteRequest} in every way
 * except that calling {@link FFWriteRequestDispatcher#execute()} will run
 * the FF write request in a background thread.
 * 
 *
 */
public class FFWriteRequestDispatcher implements FFWriteRequest {
    /**
     * Supplies the executor and the debug flag, and is what getFF() returns.
     */
    ZenlaFenDispatcher ff;
	/**
	 * Holds all write settings and the prepared operation; each method here reads or changes it.
	 */
	FFWriteRequest delegate;
	
	public FFWriteRequestDispatcher(ZenlaFenDispatcher ff, FFWriteRequest delegate) {
		this.ff = ff;
		this.delegate = delegate;
	}

	/**
	 * This method will call the delegate FFWriteRequest.execute() method in
	 * a background thread as provided by {@link ZenlaFenDispatcher#getExecutor()}
	 * and wait for its result.
	 * 
	 * @return The FFWriteResponse object.
     * @throws com.zenlafen.ffef.FFException
	 */
    @Override
	public FFWriteResponse execute() throws FFException {
	    // get() blocks the calling thread, so the write behaves synchronously for the caller even
	    // though it runs on an executor thread.
	    try{
	        return ff.getExecutor().submit(new Callable<FFWriteResponse>() {
	            public FFWriteResponse call() throws FFException {
			        // The debug line names the worker thread, showing that the executor, not the
			        // caller, ran the write.
			        if (ff.isDebug()) System.out.println("FFWriteRequestDispatcher.execute() - running in thread " + Thread.currentThread().getName());
	            	return delegate.execute();
	            }
	        }).get();
	    } catch (Throwable e) {
        	// A delegate FFException comes back from Future.get() wrapped in an
        	// ExecutionException; rethrowing the cause passes it to the caller unchanged.
        	if(e.getCause() != null && e.getCause() instanceof FFException){
        		throw (FFException)e.getCause();
        	}
        	// Other failures, for example an interrupted wait, a rejected submit or an unchecked
        	// exception from the delegate, are wrapped in a new FFException with the original as
        	// cause and its toString() in the message.
        	throw new FFException("FFWriteRequestDispatcher.execute() : executor.submit() caught exception " + e.toString(),e);
	    }
	}
			
    /**
     * Returning this rather than whatever the delegate returns keeps a chain of calls on the
     * dispatcher, so the final execute() goes through the executor.
     */
    @Override
	public FFWriteRequestDispatcher setStoreToCacheWhenComplete(boolean storeToCache) throws FFNoLocalStorageException {
		delegate.setStoreToCacheWhenComplete(storeToCache);
		return this;
	}

    @Override
	public boolean isStoreToCacheWhenComplete() {
		return delegate.isStoreToCacheWhenComplete();
	}

    @Override
	public FFWriteRequestDispatcher setQueueWhenOffline(boolean queueWhenOffline) {
		delegate.setQueueWhenOffline(queueWhenOffline);
		return this;
	}

    @Override
	public boolean isQueueWhenOffline() {
		return delegate.isQueueWhenOffline();
	}

    @Override
	public FFWriteRequestDispatcher setSessionId(String sessionId) {
		delegate.setSessionId(sessionId);
		return this;
	}

    @Override
	public String getSessionId() {
		return delegate.getSessionId();
	}

    @Override
	public FFWriteRequestDispatcher setUserGuid(String userGuid) {
		delegate.setUserGuid(userGuid);
		return this;
	}

    @Override
	public String getUserGuid() {
		return delegate.getUserGuid();
	}

    @Override
	public FFWriteRequestDispatcher prepareCreateObjAtUri(Object obj, String uri) throws FFException {
		delegate.prepareCreateObjAtUri(obj, uri);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher preparePostObjToExtension(Object obj, String extension) throws FFException {
		delegate.preparePostObjToExtension(obj, extension);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareUpdateObj(Object obj) throws FFException {
		delegate.prepareUpdateObj(obj);
		return this;
	}

    /**
     * The declared type is FFWriteRequest, but the object returned is this dispatcher, so a
     * chained execute() still dispatches here through the interface.
     */
    @Override
	public FFWriteRequest prepareUpdateObjAtUri(Object obj, String uri) throws FFException {
		delegate.prepareUpdateObjAtUri(obj, uri);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareUpdateBlob(byte[] blobBytes, String blobName, Object obj, String field) throws FFException {
		delegate.prepareUpdateBlob(blobBytes, blobName, obj, field);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareDeleteObj(Object obj) throws FFException {
		delegate.prepareDeleteObj(obj);
		return this;
	}

    /**
     * As with prepareUpdateObjAtUri, the return type is the interface while the object is the
     * dispatcher.
     */
    @Override
	public FFWriteRequest prepareDeleteObjAtUri(String uri) throws FFException {
		delegate.prepareDeleteObjAtUri(uri);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareDeleteBlob(Object obj, String field) throws FFException {
		delegate.prepareDeleteBlob(obj, field);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareGrabBagAdd(Object obj, Object item, String name) throws FFException {
		delegate.prepareGrabBagAdd(obj, item, name);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareGrabBagAdd(String grabBagUri, String itemUri) throws FFException {
		delegate.prepareGrabBagAdd(grabBagUri, itemUri);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareGrabBagRemove(Object obj, Object item, String name) throws FFException {
		delegate.prepareGrabBagRemove(obj, item, name);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareGrabBagRemove(String grabBagUri, String itemUri) throws FFException {
		delegate.prepareGrabBagRemove(grabBagUri, itemUri);
		return this;
	}

    /**
     * All four lists go to the delegate as given, including any nulls; this wrapper checks none of
     * them.
     */
    @Override
	public FFWriteRequestDispatcher prepareSetPermission(Object obj, List<FFUser> readUsers, List<FFUserGroup> readGroups, List<FFUser> writeUsers, List<FFUserGroup> writeGroups) throws FFException {
		delegate.prepareSetPermission(obj, readUsers, readGroups, writeUsers, writeGroups);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareSetDefaultPermission(Object obj) throws FFException {
		delegate.prepareSetDefaultPermission(obj);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareSetPermission(String uri, String permission) throws FFException {
		delegate.prepareSetPermission(uri, permission);
		return this;
	}

    @Override
	public FFWriteRequestDispatcher prepareSetDefaultPermission(String uri) throws FFException {
		delegate.prepareSetDefaultPermission(uri);
		return this;
	}

    /**
     * Typed as ZenlaFenDispatcher so callers keep access to its executor and debug flag.
     */
    @Override
	public ZenlaFenDispatcher getFF() {
		return ff;
	}

}
