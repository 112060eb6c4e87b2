/*
 * Wraps an FFReadResponse so that getObjs(), getObj() and getRawResponse() each run the delegate
 * call on the ZenlaFenDispatcher's executor while the caller blocks on the result. Status, cache
 * and null-allowance methods forward directly on the calling thread. A failure is rethrown as the
 * delegate's own FFException when there is one, otherwise it is wrapped in a new FFException.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFReadResponse;
import com.zenlafen.ffef.ZenlaFen;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * FFReadResponseDispatcher provides an async dispatcher for synchronous FF
 * read responses.  The methods to access the response (such as 
 * {@link #getObj()} or {@link #getObjs()}) run the delegate call in a
 * background thread and wait for its result.
 *
 */
public class FFReadResponseDispatcher implements FFReadResponse {
    ZenlaFenDispatcher ff;
    private FFReadRequestDispatcher request;
    FFReadResponse delegate;
		
	/**
	 * Built, as in FFReadRequestDispatcher.execute(), around the delegate response, keeping the
	 * request that produced it.
	 */
	public FFReadResponseDispatcher(ZenlaFenDispatcher ff, FFReadRequestDispatcher request, FFReadResponse delegate) {
		this.ff = ff;
		this.request = request;
		this.delegate = delegate;
	}

    @Override
	public boolean responseCameFromCache() {
		return delegate.responseCameFromCache();
	}

    /**
     * Declared to return FFReadResponse, but hands back this wrapper so later accessor calls still
     * go through the executor.
     */
    @Override
	public FFReadResponse setNullResponseAllowed(boolean nullResponseAllowed) {
		delegate.setNullResponseAllowed(nullResponseAllowed);
		return this;
	}

    @Override
	public boolean isNullResponseAllowed() {
		return delegate.isNullResponseAllowed();
	}

    @Override
	@SuppressWarnings("unchecked")
	public <T>List<T> getObjs() throws FFException {
        try{
	        // List<?> is cast to List<T> with no element check, so a wrong T shows up as a
	        // ClassCastException only where the caller reads an element.
	        return (List<T>)ff.getExecutor().submit(new Callable<List<?>>() {
                public List<?> call() throws FFException {
				    if (ff.isDebug()) System.out.println("FFReadResponseDispatcher.getObjs() - running in thread " + Thread.currentThread().getName());
	            	return delegate.getObjs();
                }
	        }).get();
        } catch (Throwable e) {
           	// Future.get() wraps the delegate's FFException in an ExecutionException; rethrowing
           	// the cause keeps the delegate's own type and code for the caller.
           	if(e.getCause() != null && e.getCause() instanceof FFException){
        		throw (FFException)e.getCause();
        	}
        	throw new FFException("FFReadResponseDispatcher.getObjs() : executor.submit() caught exception " + e.toString(),e);
		}
	}

    @Override
	@SuppressWarnings("unchecked")
	public <T>T getObj() throws FFException {
        try{
	        // With T erased this cast checks nothing here; a type mismatch surfaces at the
	        // caller's assignment instead.
	        return (T)ff.getExecutor().submit(new Callable<Object>() {
                public Object call() throws FFException {
    			    if (ff.isDebug()) System.out.println("FFReadResponseDispatcher.getObj() - running in thread " + Thread.currentThread().getName());
	            	return delegate.getObj();
	            }
	        }).get();
        } catch (Throwable e) {
           	if(e.getCause() != null && e.getCause() instanceof FFException){
        		throw (FFException)e.getCause();
        	}
        	throw new FFException("FFReadResponseDispatcher.getObj() : executor.submit() caught exception " + e.toString(),e);
		}
	}

    @Override
	public ZenlaFen getFF() {
		return ff;
	}

	/**
	 * @return A byte array which was the raw response to the FF read.
     * @throws com.zenlafen.ffef.FFException
	 */
    @Override
	public byte[] getRawResponse() throws FFException {
        try{
	        // Same submit-and-wait pattern as getObjs(); the caller blocks until the bytes arrive
	        // or the delegate fails.
	        return ff.getExecutor().submit(new Callable<byte[]>() {
                public byte[] call() throws FFException {
				    if (ff.isDebug()) System.out.println("FFReadResponseDispatcher.getRawResponse() - running in thread " + Thread.currentThread().getName());
	            	return delegate.getRawResponse();
	            }
	        }).get();
        } catch (Throwable e) {
           	if(e.getCause() != null && e.getCause() instanceof FFException){
        		throw (FFException)e.getCause();
        	}
        	throw new FFException("FFReadResponseDispatcher.getRawResponse() : executor.submit() caught exception " + e.toString(),e);
		}
	}

    @Override
	public String getStatusMessage() {
		return delegate.getStatusMessage();
	}

}
