/*
 * Wraps an FFReadRequest so that setters and prepare methods forward to the delegate on the
 * caller's thread, while execute() runs the delegate's execute() on the ZenlaFenDispatcher's
 * executor and blocks until it finishes. The result comes back wrapped in an
 * FFReadResponseDispatcher, which sends its data accessors through the same executor. Each setter
 * and prepare method returns this dispatcher, so a chain such as prepareGetFromUri(...).execute()
 * still ends on the background path. All request state lives in the delegate.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFReadRequest;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * FFReadRequestDispatcher provides an async dispatcher for synchronous FF
 * read requests.  That is, it wraps a {@link FFReadRequest} in every way
 * except that calling {@link FFReadRequestDispatcher#execute()} will run
 * the FF read request in a background thread.
 *
 */
public class FFReadRequestDispatcher implements FFReadRequest {
    /**
     * Source of the executor and the debug flag; it is also handed on to every response this
     * request produces.
     */
    ZenlaFenDispatcher ff;
    /**
     * Holds this dispatcher so the anonymous Callable in execute() can pass it to the response,
     * since inside the Callable "this" names the Callable.
     */
    FFReadRequestDispatcher self;
	FFReadRequest delegate;
	
	public FFReadRequestDispatcher(ZenlaFenDispatcher ff, FFReadRequest delegate) {
		this.ff = ff;
		this.self = this;
		this.delegate = delegate;
	}

	/**
	 * This method will call the delegate FFReadRequest.execute() method in
	 * a background thread as provided by {@link ZenlaFenDispatcher#getExecutor()}
	 * and wait for its result.
	 * 
	 * @return The response, wrapped in a FFReadResponseDispatcher.
     * @throws com.zenlafen.ffef.FFException
	 */
    @Override
	public FFReadResponseDispatcher execute() throws FFException {
	    // submit() queues the call and get() waits for it, so the calling thread is blocked until
	    // the delegate returns or throws.
	    try{
	    	 return ff.getExecutor().submit(new Callable<FFReadResponseDispatcher>() {
	            public FFReadResponseDispatcher call() throws FFException {
			        if (ff.isDebug()) System.out.println("FFReadRequestDispatcher.execute() - running in thread " + Thread.currentThread().getName());
	            	return new FFReadResponseDispatcher(ff, self, delegate.execute());
	            }
	        }).get();
	    } catch (Throwable e) {
	    	// Future.get() wraps a delegate exception in an ExecutionException; if the delegate
	    	// throws an FFSessionExpiredException, its cause is rethrown as is and the caller sees
	    	// that type with code 401.
	    	if(e.getCause() != null && e.getCause() instanceof FFException){
	    		throw (FFException)e.getCause();
	    	}
	    	// Anything else, such as an interrupted wait, a rejected submit or an unchecked
	    	// exception from the delegate, becomes a new FFException that keeps the original as
	    	// its cause.
	    	throw new FFException("FFReadRequestDispatcher.execute() : executor.submit() caught exception " + e.toString(),e);
	    }
	}
	
    @Override
	public boolean isCacheResponse() {
		return delegate.isCacheResponse();
	}

    /**
     * Returning this rather than whatever the delegate returns keeps the chain on the dispatcher
     * type.
     */
    @Override
	public FFReadRequestDispatcher setCacheResponse(boolean cacheResponse) throws FFNoLocalStorageException {
		delegate.setCacheResponse(cacheResponse);
		return this;
	}

    @Override
	public boolean isUseCachedOnly() {
		return delegate.isUseCachedOnly();
	}

    @Override
	public FFReadRequestDispatcher setUseCachedOnly(boolean useCachedOnly) throws FFNoLocalStorageException {
		delegate.setUseCachedOnly(useCachedOnly);
		return this;
	}

    @Override
	public boolean isUseCachedIfCached() {
		return delegate.isUseCachedIfCached();
	}

    @Override
	public FFReadRequestDispatcher setUseCachedIfCached(boolean useCachedIfCached) throws FFNoLocalStorageException {
		delegate.setUseCachedIfCached(useCachedIfCached);
		return this;
	}

    @Override
	public boolean isUseCachedIfOffline() {
		return delegate.isUseCachedIfOffline();
	}

    @Override
	public FFReadRequestDispatcher setUseCachedIfOffline(boolean useCachedIfOffline) throws FFNoLocalStorageException {
		delegate.setUseCachedIfOffline(useCachedIfOffline);
		return this;
	}

    @Override
	public String getQueryName() {
		return delegate.getQueryName();
	}

    @Override
	public FFReadRequestDispatcher setQueryName(String queryName) {
		delegate.setQueryName(queryName);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGetFromURL(URL url) {
		delegate.prepareGetFromURL(url);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGetFromUri(String uri) {
		delegate.prepareGetFromUri(uri);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGetFromCollection(String collection) {
		delegate.prepareGetFromCollection(collection);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGetFromExtension(String extension) {
		delegate.prepareGetFromExtension(extension);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGrabBagGetAll(Object obj, String name) throws FFException {
		delegate.prepareGrabBagGetAll(obj, name);
		return this;
	}

    @Override
	public FFReadRequestDispatcher prepareGrabBagGetAllForQuery(Object obj, String name, String query) throws FFException {
		delegate.prepareGrabBagGetAllForQuery(obj, name, query);
		return this;
	}

    /**
     * Answers from the stored dispatcher rather than asking the delegate.
     */
    @Override
	public ZenlaFenDispatcher getFF() {
		return this.ff;
	}

}
