/*
 * Runs a wrapped ZenlaFen's blocking operations (login, registration, logout, script-auth token
 * exchange, reference and blob loading, notification-ID registration) on a fixed thread pool,
 * while accessors, settings, metadata and cache defaults go straight to the wrapped instance on
 * the caller's thread. The constructor links the two both ways: the wrapped instance is told about
 * its dispatcher, and the dispatcher replaces the wrapped instance as the main instance if it held
 * that role. Each pooled method submits a Callable and waits on Future.get(), so callers still
 * block, but the work runs on a pool thread. Failures are turned back into FFException. Read and
 * write requests are wrapped in dispatcher request types that hold a reference back to this
 * instance.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFLocalStorage;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueueDelegate;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFReadRequest;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.FFWriteRequest;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.json.FFObjectMapper;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps another {@link ZenlaFen} instance, running its blocking network operations on a fixed thread pool
 * and delegating all other calls directly.
 */
public class ZenlaFenDispatcher extends ZenlaFen {

    /**
     * The wrapped instance that does the real work. Every overridden method forwards to it, either
     * directly or from inside a pool task. It is assigned once in the constructor and read from
     * pool threads afterwards.
     */
    ZenlaFen delegate;
    /**
     * The pool shared by every blocking call in this class. It is created in the constructor and
     * handed out through getExecutor(). With N threads, at most N of these calls run at once, and
     * further submissions wait in the pool's queue.
     */
    private ExecutorService executor;

    /**
     * The order here matters. The main-instance check uses reference identity, so if the wrapped
     * instance was the main one, later ZenlaFen.getMain() callers receive this dispatcher and
     * their network calls go through the pool. setDispatcher then gives the wrapped instance a
     * link back to this wrapper. The pool is built last.
     */
    public ZenlaFenDispatcher(ZenlaFen delegate, int threadPoolSize) {
        this.delegate = delegate;
        if (delegate == ZenlaFen.getMain()) {
            ZenlaFen.setMain(this);
        }
        delegate.setDispatcher(this);
        // Executors.newFixedThreadPool throws IllegalArgumentException when threadPoolSize is zero
        // or negative, so such a value fails construction here, after the main swap and
        // setDispatcher have already run.
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * Uses a default pool of 5 threads, which means up to five blocking calls run at the same time
     * across all callers of this dispatcher.
     */
    public ZenlaFenDispatcher(ZenlaFen delegate) {
        this(delegate, 5);
    }

    /**
     * Package-private, so only code in this package can reach the pool and submit work onto the
     * same threads used by the blocking methods below.
     */
    ExecutorService getExecutor() {
        return executor;
    }


    @Override
    public FFReadRequest newReadRequest() throws FFNoLocalStorageException {
        // The wrapped instance builds the real request first, so its FFNoLocalStorageException
        // reaches the caller before any wrapping happens. The result is wrapped together with this
        // dispatcher, which is where that wrapper can reach the pool.
        return new FFReadRequestDispatcher(this, delegate.newReadRequest());
    }

    @Override
    public FFWriteRequest newWriteRequest() throws FFNoLocalStorageException {
        // Built the same way as newReadRequest: the wrapped instance's write request is created
        // first, then paired with this dispatcher.
        return new FFWriteRequestDispatcher(this, delegate.newWriteRequest());
    }

    @Override
    public FFLocalStorage getLocalStorage() {
        // Local storage is read and set directly on the wrapped instance, on the caller's thread,
        // with no trip through the pool.
        return delegate.getLocalStorage();
    }

    @Override
    public void setLocalStorage(FFLocalStorage localStorage) {
        delegate.setLocalStorage(localStorage);
    }

    @Override
    public int getNetworkRequestCount() {
        return delegate.getNetworkRequestCount();
    }

    @Override
    public FFOfflineQueueManager getOfflineQueueManager() {
        return delegate.getOfflineQueueManager();
    }

    @Override
    public void forgetAllObjs() {
        delegate.forgetAllObjs();
    }

    /**
     * Every blocking method below follows the same pattern. It submits an anonymous Callable and
     * calls get(), which holds the caller until the worker finishes. Exceptions come back as an
     * ExecutionException. Because actions in the task happen-before get() returns, the caller sees
     * any state the wrapped instance changed on the worker thread.
     */
    @Override
    public FFUser login(final String userName, final String password) throws FFException {

        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    // This isDebug() is the dispatcher's own, which forwards to the wrapped
                    // instance, so the debug flag set through either object controls this logging.
                    if (isDebug()) {
                        System.out.println("ff.login() - running in thread " + Thread.currentThread().getName());
                    }
                    // The parameters are declared final so the anonymous Callable can capture
                    // them. They are handed to the worker thread unchanged.
                    return delegate.login(userName, password);
                }

            }).get();

        } catch (Throwable e) {
            // get() wraps whatever call() threw in an ExecutionException, so an FFException is
            // recovered from the cause and rethrown as is. For example, if the wrapped login
            // throws FFException("bad credentials"), the caller receives that same object rather
            // than a wrapper.
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                // Anything else ends up here: an interrupt while waiting, a task the pool refuses,
                // or a runtime exception or Error from the wrapped call (whose cause is not an
                // FFException). It is wrapped in a new FFException that keeps the original
                // throwable as its cause and names the method in the message.
                throw new FFException("ZenlaFenDispatcher.login() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Same submit-and-wait pattern as login. The service name is passed to the wrapped instance on
     * a pool thread.
     */
    @Override
    public FFUser loginWithScriptAuthService(final String scriptAuthService) throws FFException {
        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.loginWithScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.loginWithScriptAuthService(scriptAuthService);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.loginWithScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * The credentials map reference is captured by the task and read on the worker thread. It is
     * not copied here, so changes made to it by another thread during the call would be visible to
     * the wrapped instance.
     */
    @Override
    public FFUser loginWithScriptAuthService(final String scriptAuthService, final Map<String, String> credentials) throws FFException {
        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.loginWithScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.loginWithScriptAuthService(scriptAuthService, credentials);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.loginWithScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Submits registration of the given user to the pool. The returned FFUser comes from the
     * wrapped instance, and failures are unwrapped the same way as in login.
     */
    @Override
    public FFUser registerUser(final FFUser user, final String password) throws FFException {
        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.registerUser() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.registerUser(user, password);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.registerUser() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Registration through a named script auth service, run on a pool thread with the usual
     * FFException unwrapping.
     */
    @Override
    public FFUser registerWithScriptAuthService(final String scriptAuthService) throws FFException {
        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.registerWithScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.registerWithScriptAuthService(scriptAuthService);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.registerWithScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * The credentials variant of registration. As with the login variant, the map is captured by
     * reference and read on the worker thread.
     */
    @Override
    public FFUser registerWithScriptAuthService(final String scriptAuthService, final Map<String, String> credentials) throws FFException {
        try {
            return this.executor.submit(new Callable<FFUser>() {
                @Override
                public FFUser call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.registerWithScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.registerWithScriptAuthService(scriptAuthService, credentials);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.registerWithScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Has no result, so the task is a Callable<Void>. get() is still awaited, which means logout
     * has finished, and any FFException has surfaced, before this method returns.
     */
    @Override
    public void logout() throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.logout() - running in thread " + Thread.currentThread().getName());
                    }
                    delegate.logout();
                    // Callable must return a value, so null stands in for Void. The caller
                    // discards it.
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.logout() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Even though only a URI comes back, the lookup runs on the pool like the other auth calls. An
     * FFException from the wrapped instance passes through unchanged.
     */
    @Override
    public URI authUriForScriptAuthService(final String scriptAuthService) throws FFException {
        try {
            return this.executor.submit(new Callable<URI>() {
                @Override
                public URI call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.authUriForScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    return delegate.authUriForScriptAuthService(scriptAuthService);
                }

            }).get();

        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.authUriForScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * The callback URI with its verifier goes to the wrapped instance on a worker thread. The
     * method returns only after the token exchange has finished or failed.
     */
    @Override
    public void retrieveAccessTokenForScriptAuthService(final String scriptAuthService, final URI callbackUriWithVerifier) throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.retrieveAccessTokenForScriptAuthService() - running in thread " + Thread.currentThread().getName());
                    }
                    delegate.retrieveAccessTokenForScriptAuthService(scriptAuthService, callbackUriWithVerifier);
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.retrieveAccessTokenForScriptAuthService() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * The wrapped instance fills in references on obj from a pool thread. Because get() is
     * awaited, the caller can read the loaded references on obj as soon as this returns.
     */
    @Override
    public void loadRefsForObj(final Object obj) throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.loadRefsForObj() - running in thread " + Thread.currentThread().getName());
                    }
                    delegate.loadRefsForObj(obj);
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.loadRefsForObj() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Same pattern as loadRefsForObj, applied to blobs. The object is changed on the worker thread
     * and is visible to the caller after get().
     */
    @Override
    public void loadBlobsForObj(final Object obj) throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.loadBlobsForObj() - running in thread " + Thread.currentThread().getName());
                    }
                    delegate.loadBlobsForObj(obj);
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.loadBlobsForObj() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Debug mode logs both START and END lines here, so the log shows how long the call spent on
     * the worker thread.
     */
    @Override
    public void registerNotificationID(final String idValue) throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.registerNotificationID() - START in thread " + Thread.currentThread().getName());
                    }
                    delegate.registerNotificationID(idValue);
                    if (isDebug()) {
                        System.out.println("ff.registerNotificationID() -  END  in thread " + Thread.currentThread().getName());
                    }
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.registerNotificationID() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Mirrors registerNotificationID with START and END logging. The wrapped call takes no
     * arguments.
     */
    @Override
    public void unregisterNotificationID() throws FFException {
        try {
            this.executor.submit(new Callable<Void>() {
                @Override
                public Void call()
                        throws FFException {
                    if (isDebug()) {
                        System.out.println("ff.unregisterNotificationID() - START in thread " + Thread.currentThread().getName());
                    }
                    delegate.unregisterNotificationID();
                    if (isDebug()) {
                        System.out.println("ff.unregisterNotificationID() -  END  in thread " + Thread.currentThread().getName());
                    }
                    return null;
                }

            }).get();
        } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof FFException) {
                throw (FFException) e.getCause();
            } else {
                throw new FFException("ZenlaFenDispatcher.unregisterNotificationID() : executor.submit() caught exception " + e.toString(), e);
            }
        }
    }

    /**
     * Only reads the stored ID, so it runs on the caller's thread, unlike register and unregister.
     */
    @Override
    public String getNotificationID() {
        return delegate.getNotificationID();
    }

    /**
     * The auto-load flags below are read and written directly on the wrapped instance. The
     * dispatcher keeps no copy of them.
     */
    @Override
    public boolean isAutoLoadRefs() {
        return delegate.isAutoLoadRefs();
    }

    @Override
    public void setAutoLoadRefs(boolean autoLoadRefs) {
        delegate.setAutoLoadRefs(autoLoadRefs);
    }

    @Override
    public boolean isAutoLoadBlobs() {
        return delegate.isAutoLoadBlobs();
    }

    @Override
    public void setAutoLoadBlobs(boolean autoLoadBlobs) {
        delegate.setAutoLoadBlobs(autoLoadBlobs);
    }

    /**
     * Offline simulation state belongs to the wrapped instance. Changing it here affects later
     * pooled calls because those run against that same instance.
     */
    @Override
    public boolean isSimulatingOffline() {
        return delegate.isSimulatingOffline();
    }

    @Override
    public void setSimulatingOffline(boolean simulatingOffline) {
        delegate.setSimulatingOffline(simulatingOffline);
    }

    /**
     * Returns the wrapped instance's list exactly as the wrapped instance hands it out. No copy is
     * made here.
     */
    @Override
    public List<FFQueuedOperation> getQueuedOperations() {
        return delegate.getQueuedOperations();
    }

    /**
     * The queued operation is handed straight to the wrapped instance, on the caller's thread.
     */
    @Override
    public void dequeue(FFQueuedOperation op) {
        delegate.dequeue(op);
    }

    @Override
    public URI getBaseUri() {
        return delegate.getBaseUri();
    }

    @Override
    public URI getSslUri() {
        return delegate.getSslUri();
    }

    /**
     * The logged-in user and session are read from the wrapped instance, so after a pooled login
     * returns, these reflect its result.
     */
    @Override
    public FFUser getLoggedInUser() {
        return delegate.getLoggedInUser();
    }

    @Override
    public String getLoggedInSessionId() {
        return delegate.getLoggedInSessionId();
    }

    @Override
    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    /**
     * Metadata lookups and updates for objects are forwarded without going through the pool.
     */
    @Override
    public FFMetaData getMetaDataForObj(Object obj) {
        return delegate.getMetaDataForObj(obj);
    }

    @Override
    public FFMetaData getMetaDataOrThrowException(Object obj) throws FFException {
        return delegate.getMetaDataOrThrowException(obj);
    }

    @Override
    public void setMetaDataForObj(FFMetaData data, Object obj) {
        delegate.setMetaDataForObj(data, obj);
    }

    @Override
    public void forgetObj(Object obj) {
        delegate.forgetObj(obj);
    }

    @Override
    public int getTimeoutInMilliseconds() {
        return delegate.getTimeoutInMilliseconds();
    }

    @Override
    public void setTimeoutInMilliseconds(int timeoutInMilliseconds) {
        delegate.setTimeoutInMilliseconds(timeoutInMilliseconds);
    }

    /**
     * Every pooled task calls this, so all debug output in this class follows the wrapped
     * instance's flag.
     */
    @Override
    public boolean isDebug() {
        return delegate.isDebug();
    }

    /**
     * Sets the flag on the wrapped instance. Later tasks' logging follows it, because isDebug()
     * reads it back from there.
     */
    @Override
    public void setDebug(boolean debug) {
        delegate.setDebug(debug);

    }

    @Override
    public void simulateRestart() {
        delegate.simulateRestart();
    }

    /**
     * The failure count lives on the wrapped instance, so the simulated failures apply to the HTTP
     * calls that instance makes for the pooled methods here.
     */
    @Override
    public void setSimulateHttpFailureForNextCalls(int count) {
        delegate.setSimulateHttpFailureForNextCalls(count);
    }

    @Override
    public int getSimulateHttpFailureForNextCalls() {
        return delegate.getSimulateHttpFailureForNextCalls();
    }

    @Override
    public FFQueueDelegate getQueueDelegate() {
        return delegate.getQueueDelegate();
    }

    @Override
    public void setQueueDelegate(FFQueueDelegate queueDelegate) {
        this.delegate.setQueueDelegate(queueDelegate);
    }

    @Override
    public FFObjectMapper getObjectMapper() {
        return delegate.getObjectMapper();
    }

    /**
     * The "real" metadata registry is keyed by string and kept entirely in the wrapped instance.
     * These four methods only forward.
     */
    @Override
    public boolean haveRealMetaData(String key) {
        return delegate.haveRealMetaData(key);
    }

    @Override
    public FFMetaData getRealMetaData(String key) {
        return delegate.getRealMetaData(key);
    }

    @Override
    public void addRealMetaData(String key, FFMetaData metaData) {
        delegate.addRealMetaData(key, metaData);
    }

    @Override
    public void removeRealMetaData(String key) {
        delegate.removeRealMetaData(key);
    }

    /**
     * The header map is passed through in both directions. Any copying is up to the wrapped
     * instance.
     */
    @Override
    public Map<String, String> getCustomHttpHeaders() {
        return delegate.getCustomHttpHeaders();
    }

    @Override
    public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
        delegate.setCustomHttpHeaders(customHttpHeaders);
    }

    /**
     * Callback URIs, secrets and tokens for script auth services are stored by the wrapped
     * instance under the service name. The pooled auth methods above then run against that same
     * stored state.
     */
    @Override
    public void setCallbackUriForScriptAuthService(String oAuthServiceName, URI callbackUri) {
        delegate.setCallbackUriForScriptAuthService(oAuthServiceName, callbackUri);
    }

    @Override
    public URI getCallbackUriForScriptAuthService(String oAuthServiceName) {
        return delegate.getCallbackUriForScriptAuthService(oAuthServiceName);
    }

    @Override
    public void setSecretForScriptAuthService(String oAuthServiceName, String appSecret) {
        delegate.setSecretForScriptAuthService(oAuthServiceName, appSecret);
    }

    @Override
    public String getSecretForScriptAuthService(String oAuthServiceName) {
        return delegate.getSecretForScriptAuthService(oAuthServiceName);
    }

    @Override
    public void setTokenForScriptAuthService(String oAuthServiceName, String appToken) {
        delegate.setTokenForScriptAuthService(oAuthServiceName, appToken);
    }

    @Override
    public String getTokenForScriptAuthService(String oAuthServiceName) {
        return delegate.getTokenForScriptAuthService(oAuthServiceName);
    }

    @Override
    public void setTokenAndSecretForScriptAuthService(String oAuthServiceName, String appToken, String appSecret) {
        delegate.setTokenAndSecretForScriptAuthService(oAuthServiceName, appToken, appSecret);
    }

    /**
     * Clears the token for one named service through the wrapped instance.
     */
    @Override
    public void clearTokenForScriptAuthService(String oAuthServiceName) {
        delegate.clearTokenForScriptAuthService(oAuthServiceName);
    }

    /**
     * Cache defaults follow the same pass-through rule: each getter and setter goes straight to
     * the wrapped instance with no thread switch.
     */
    @Override
    public boolean isDefaultCacheResponse() {
        return delegate.isDefaultCacheResponse();
    }

    @Override
    public void setDefaultCacheResponse(boolean defaultCacheResponse) {
        delegate.setDefaultCacheResponse(defaultCacheResponse);
    }

    @Override
    public boolean isDefaultUseCachedOnly() {
        return delegate.isDefaultUseCachedOnly();
    }

    @Override
    public void setDefaultUseCachedOnly(boolean defaultUseCacheOnly) {
        delegate.setDefaultUseCachedOnly(defaultUseCacheOnly);
    }

    @Override
    public boolean isDefaultUseCachedIfCached() {
        return delegate.isDefaultUseCachedIfCached();
    }

    @Override
    public void setDefaultUseCachedIfCached(boolean defaultUseCachedIfCached) {
        delegate.setDefaultUseCachedIfCached(defaultUseCachedIfCached);
    }

    @Override
    public boolean isDefaultUseCachedIfOffline() {
        return delegate.isDefaultUseCachedIfOffline();
    }

    @Override
    public void setDefaultUseCachedIfOffline(boolean defaultUseCachedIfOffline) {
        delegate.setDefaultUseCachedIfOffline(defaultUseCachedIfOffline);
    }

    @Override
    public boolean isDefaultStoreToCacheWhenComplete() {
        return delegate.isDefaultStoreToCacheWhenComplete();
    }

    @Override
    public void setDefaultStoreToCacheWhenComplete(boolean defaultStoreToCacheWhenComplete) {
        delegate.setDefaultStoreToCacheWhenComplete(defaultStoreToCacheWhenComplete);
    }

    @Override
    public boolean isDefaultQueueWhenOffline() {
        return delegate.isDefaultQueueWhenOffline();
    }

    /**
     * The last pass-through setter. The offline queueing default is stored only on the wrapped
     * instance.
     */
    @Override
    public void setDefaultQueueWhenOffline(boolean defaultQueueWhenOffline) {
        delegate.setDefaultQueueWhenOffline(defaultQueueWhenOffline);
    }

}
