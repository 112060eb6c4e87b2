package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFWriteRequest;
import com.zenlafen.ffef.FFWriteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>This class and its methods implements a way to attempt to perform unsuccessful operations while it is offline.
 * The FFOfflineQueueManager can selectively generate an
 * offline queue for requests that are executed when it believes it is disconnected from the internet and then clear
 * that queue when the internet returns.  Only specific requests will be queued:
 * <ul>
 *     <li>creating objects</li>
 *     <li>posting objects to extensions</li>
 *     <li>updating objects or blobs</li>
 *     <li>deleting objects or blobs</li>
 *     <li>setting permissions on objects or classes</li>
 *     <li>adding or removing grabbag references</li>
 * </ul>
 * <br>
 * A queue of un-performed operations is persisted to local storage and, periodically, the FFOfflineQueueManager will
 * retry attempts to complete the operations.  If an operation fails more often than its remaining fails before
 * deletion allow, then the operation will be removed from the queue.</p>
 * <p><strong>Note:</strong> Queued operations are retried with the sessionId and user guid stored in the queued
 * operation.</p>
 */
public class FFOfflineQueueManagerDefaultImpl implements FFOfflineQueueManager {

    /**
     * Shared client; supplies the debug flag, local storage, metadata lookups, the queue delegate
     * and new write requests.
     */
    private ZenlaFenBaseImpl ff;

    /**
     * Milliseconds; read each time the worker sleeps, so a change applies from the next sleep.
     */
    private int offlineSleepTime;
    private int onlineSleepTime;

    // the operations waiting to be delivered
    protected volatile List<FFQueuedOperation> queuedOps = Collections.synchronizedList(new ArrayList<FFQueuedOperation>());

    /**
     * Start sets isStartingQueueProcessing and the worker turns it into isProcessing; stop sets
     * cancelQueueProcessing and waits for the worker to clear all three.
     */
    private volatile boolean cancelQueueProcessing = false;
    private volatile boolean isStartingQueueProcessing = false;
    private volatile boolean isProcessing = false;

    /**
     * Created on the first start only; later starts reuse the same worker, whose outer loop never
     * exits.
     */
    Thread thread = null;

    /**
     * Creates the manager and starts offline queue processing.
     *
     * @param ff              a ZenlaFenBaseImpl object reference.
     */
    public FFOfflineQueueManagerDefaultImpl(ZenlaFenBaseImpl ff) {
        this.ff = ff;
        this.offlineSleepTime = DEFAULT_OFFLINE_SLEEP_TIME;
        this.onlineSleepTime = DEFAULT_ONLINE_SLEEP_TIME;
        // Blocks up to about 5 seconds for the worker and throws IllegalStateException if it has
        // not started by then.
        startQueueProcessing();
    }
    
    public void startQueueProcessing() {
        synchronized (this) {
            // Checked under the monitor so two concurrent starts cannot both pass; the second
            // throws rather than waiting.
            if (isStartingQueueProcessing) {
                throw(new IllegalStateException("Queue processing is already being started"));
            } else if (isProcessing) {
                throw(new IllegalStateException("Queue processing is already in progress"));
            } else {
                System.out.println("Starting queue processing");
                cancelQueueProcessing = false;
                isStartingQueueProcessing = true;

                if (thread == null) {
                    System.out.println("*******************************************************************");
                    System.out.println("*** FFOfflineQueueManagerDefaultImpl creating processing thread ***");
                    System.out.println("*******************************************************************");
                    thread = new Thread(this, "FFOfflineQueueManager");
                    // Daemon, so the worker never keeps the JVM from exiting.
                    thread.setDaemon(true);
                    thread.start();
                }

                // Now wait up to 5 seconds for processing to start ...
                long waitMillis = 10;
                // 10 ms per wait gives 5000 / 10 = 500 attempts, about 5 seconds in all.
                int attempts = (5 * 1000) / ((int)waitMillis);

                // The worker never calls notify, so each wait times out and the flag is polled;
                // wait() releases the monitor meanwhile.
                synchronized (this) {
                    // Now check the status variables
                    while (!isProcessing && attempts > 0) {
                        attempts--;
                        try { this.wait(waitMillis); } catch (InterruptedException e) {}
                    }
                    if (!isProcessing) {
                        throw(new IllegalStateException("ZenlaFen Offline Queue processing has not started after 5 seconds ... aborting"));
                    }
                }
            }
        }
    }

    public void stopQueueProcessing() {
        if (!isProcessing) {
            throw(new IllegalStateException("Queue processing is already stopped"));
        } else {
            System.out.println("Stopping queue processing");
            synchronized (this) {
                // Signal to the thread that we be trying to stop things ...
                cancelQueueProcessing = true;

                // Now wait up to 100 times 100 milliseconds for processing to stop ...
                int attempts = 100;
                // The worker sees cancelQueueProcessing only after its current pass and sleep, so
                // with the 10 second offline default a stop can use most of this budget.
                while (isProcessing && attempts > 0) {
                    attempts--;

                    long waitMillis = 100;
                    try { this.wait(waitMillis); } catch (InterruptedException e) {}
                }

                if (isProcessing) {
                    throw(new IllegalStateException("ZenlaFen Offline Queue processing has not stopped after 5 seconds ... aborting"));
                }
            }
        }
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * @return the offlineSleepTime
     */
    public int getOfflineSleepTime() {
        return offlineSleepTime;
    }

    /**
     * @param offlineSleepTime the offlineSleepTime to set
     */
    public void setOfflineSleepTime(int offlineSleepTime) {
        this.offlineSleepTime = offlineSleepTime;
    }

    /**
     * @return the onlineSleepTime
     */
    public int getOnlineSleepTime() {
        return onlineSleepTime;
    }

    /**
     * @param onlineSleepTime the onlineSleepTime to set
     */
    public void setOnlineSleepTime(int onlineSleepTime) {
        this.onlineSleepTime = onlineSleepTime;
    }

    /**
     * With no local storage, or if loading fails, the queue is left empty.
     */
    public synchronized void clearAndReload() {
        queuedOps.clear();
        loadQueuedOperationsFromLocalStorage();
    }

    /**
     * Worker body; never returns. Each cycle idles until a start request, processes until
     * cancelled, then resets the flags and idles again.
     */
    public void run() {

        // process the offline queue
        boolean hasDirtyOps;
        List<FFQueuedOperation> opsCopy;

        // First, re-fresh the queuedOps
        loadQueuedOperationsFromLocalStorage();

        hasDirtyOps = false;
        System.out.println("Queue processing started");
        while (true) {
            // Turning the start request into isProcessing here is what ends the wait in
            // startQueueProcessing.
            if (isStartingQueueProcessing) {
                isProcessing = true;
                isStartingQueueProcessing = false;
            } else {
                // wait until queue processing is started
                try {
                    Thread.sleep(1000);
                } catch (Throwable t) { }
                continue;
            }

            while (! cancelQueueProcessing) {
                try {

                    // iterate the queued ops and see what we need to do
                    if (queuedOps.size() > 0) {

                        if (ff.isDebug()) {
                            System.out.println("There are " + queuedOps.size() + " operations");
                        }

                        // Iterates a snapshot so dequeue() can remove from queuedOps during the
                        // pass without breaking this iteration.
                        opsCopy = new ArrayList<FFQueuedOperation>(queuedOps);
                        for (Iterator<FFQueuedOperation> iterator = opsCopy.iterator(); iterator.hasNext();) {
                            FFQueuedOperation op = iterator.next();

                            if (ff.isDebug()) {
                                System.out.println("Processing operation " + op);
                            }

                            // Objects with local metadata are forgotten while the operation is attempted
                            Object queuedObj = op.getQueuedObj();
                            // The old metadata is held in queuedObjMetaData so it can be restored
                            // on failure or its URL mapped to the server's metadata on success.
                            FFMetaData queuedObjMetaData = ff.getMetaDataForObj(queuedObj);
                            boolean wasLocalObject = false;
                            if (queuedObjMetaData != null && queuedObjMetaData.isFfLocalMetaData()) {
                                wasLocalObject = true;
                                ff.forgetObj(queuedObj);
                            }
                            FFWriteRequest wrBuilder = null;
                            try {
                                FFWriteResponse wrResponse = null;

                                // Each attempt uses the session and user stored with the
                                // operation, not the current login, with offline queuing off for
                                // this request.
                                wrBuilder = ff.newWriteRequest().setQueueWhenOffline(false).setSessionId(op.getQueuedSessionId()).setUserGuid(op.getQueuedUserGuid());
                                switch (op.getQueuedMethod()) {
                                    case DELETE_BLOB :
                                        wrResponse = wrBuilder.prepareDeleteBlob(queuedObj, op.getQueuedMemberName()).execute();
                                        break;
                                    case DELETE_OBJ :
                                        wrResponse = wrBuilder.prepareDeleteObjAtUri(op.getQueuedUri()).execute();
                                        break;
                                    case UPDATE_OBJ :
                                        wrResponse = wrBuilder.prepareUpdateObj(queuedObj).execute();
                                        wrResponse.getObj();
                                        break;
                                    case CREATE_OBJ :
                                        wrResponse = wrBuilder.prepareCreateObjAtUri(queuedObj, op.getQueuedUri()).execute();
                                        wrResponse.getObj();
                                        // Stored blobs of a created map object are each sent as a
                                        // separate update after the create, with offline queuing
                                        // enabled, unlike wrBuilder.
                                        if (ZenlaFenHttpImpl.objectIsJsonMap(queuedObj) && op.getQueuedObjBlobs() != null) {
                                            Map<String, byte[]> blobs = op.getQueuedObjBlobs();
                                            for (String key : blobs.keySet()) {
                                                byte[] blob = blobs.get(key);

                                                // Update this blob
                                                if (ff.isDebug()) {
                                                    System.out.println("FFOfflineQueueManagerDefaultImpl.run: Creating blob member '" + key + "'");
                                                }
                                                ff.newWriteRequest()
                                                        .prepareUpdateBlob(blob, "application/octet-stream", queuedObj, key)
                                                        .setSessionId(op.getQueuedSessionId())
                                                        .setUserGuid(op.getQueuedUserGuid())
                                                        .setQueueWhenOffline(true)
                                                        .execute();
                                            }
                                        }
                                        break;
                                    case POST_OBJ :
                                        wrResponse = wrBuilder.preparePostObjToExtension(queuedObj, op.getQueuedUri()).execute();
                                        wrResponse.getObj();
                                        break;
                                    case SET_DEFAULT_PERMISSION :
                                        wrResponse = wrBuilder.prepareSetDefaultPermission(op.getPermissionData().getObjectUrl()).execute();
                                        break;
                                    case SET_PERMISSION :
                                        wrResponse = wrBuilder.prepareSetPermission(op.getPermissionData().getObjectUrl(), op.getPermissionData().getPermissionPayload()).execute();
                                        break;
                                    case UPDATE_BLOB :
                                        wrResponse = wrBuilder.prepareUpdateBlob(op.getQueuedBlob(), op.getQueuedMimeType(), queuedObj, op.getQueuedMemberName()).execute();
                                        break;
                                    case GRABBAG_ADD :
                                        wrResponse = wrBuilder.prepareGrabBagAdd(op.getGrabBagData().getItemUrl(), op.getGrabBagData().getParentGrabBagUrl()).execute();
                                        break;
                                    case GRABBAG_REMOVE :
                                        wrResponse = wrBuilder.prepareGrabBagRemove(op.getGrabBagData().getItemUrl(), op.getGrabBagData().getParentGrabBagUrl()).execute();
                                        break;
                                    // An unknown method sends nothing, yet still reaches the
                                    // success path below and is dequeued as delivered.
                                    default :
                                        System.err.println("Un-handled FFQueuedOperation QueuedMethod " + op.getQueuedMethod());
                                        break;
                                }

                                // the request went through, so we are online
                                hasDirtyOps = false;

                                // We must have been successful, so delete this queuedOp
                                // Map the metadata of the delivered object over to the metadata of the old local object
                                FFMetaData updatedMD = ff.getMetaDataForObj(queuedObj);
                                // For an object that only had local metadata, the server's
                                // metadata is registered under the old local URL.
                                if (wasLocalObject) {
                                    if (updatedMD != null) {
                                        if (ff.isDebug()) {
                                            System.out.println("FFOfflineQueueManagerDefaultImpl.run: Mapping metadata " + updatedMD + " to " + queuedObjMetaData.getFfUrl());
                                        }
                                        ff.addRealMetaData(queuedObjMetaData.getFfUrl(), updatedMD);
                                    } else {
                                        if (ff.isDebug()) {
                                            System.out.println("FFOfflineQueueManagerDefaultImpl.run: Would map metadata for " + queuedObjMetaData.getFfUrl() + ", but it is null!");
                                        }
                                    }
                                }
                                // Set before dequeue() so the delegate notified there can read it;
                                // it may be null.
                                op.setResultMetaData(updatedMD);
                                if (ZenlaFenHttpImpl.objectIsJsonMap(queuedObj)) {
                                    // remove all local metadata for Mapped objects
                                    ff.forgetObj(queuedObj);
                                }

                                // finally, flag the operation as "delivered" and dequeue the op
                                op.setDelivered(true);
                                // Removes the operation from storage and memory, then notifies the
                                // queue delegate if one is set.
                                dequeue(op);
                                hasDirtyOps = false;
                            } catch (FFException fe) {
                                // restore the local metadata that was forgotten before the attempt
                                if (wasLocalObject) {
                                    ff.setMetaDataForObj(queuedObjMetaData, queuedObj);
                                }
                                // Retry counts are untouched and the rest of the snapshot waits
                                // for the next pass.
                                if (fe.getHttpStatusCode() <= 0) {
                                    // no response from the server: stop this pass and wait for the offline sleep time
                                    hasDirtyOps = true;
                                    break;
                                } else if (fe instanceof FFSessionExpiredException) {
                                    // An expired session costs no retry and the pass goes on; the
                                    // next sleep is the offline one unless a later operation
                                    // succeeds.
                                    hasDirtyOps = true;
                                } else {
                                    // Any other server error costs one retry. A count of 0 is
                                    // deleted on this failure, since 0 - 1 = -1; a count of 2 is
                                    // deleted on the third failure.
                                    int remainingFailsBeforeDeletion = op.getRemainingFailsBeforeDeletion();
                                    remainingFailsBeforeDeletion -= 1;
                                    System.out.println("Operation failed (" + fe.getMessage() + ") : remaining fails before deletion: " + remainingFailsBeforeDeletion);
                                    if (remainingFailsBeforeDeletion < 0) {
                                        // exceeded fail limit, so delete this operation from the queue
                                        System.out.println("Maximum number of failures reached for queued operation, deleting");
                                        // The delegate is told about a dropped operation just as
                                        // about a delivered one, but setDelivered(true) is not
                                        // called.
                                        dequeue(op);
                                    } else {
                                        op.setRemainingFailsBeforeDeletion(remainingFailsBeforeDeletion); // one fewer attempt remains
                                    }
                                }
                            }
                        }
                    }
                } catch (final Throwable t) {
                    // Any error not handled above is logged and processing continues with the next
                    // pass.
                    System.err.println("FFOfflineQueueManagerDefaultImpl caught exception " +t.toString() + " - continuing");
                    t.printStackTrace(System.err);
                } finally {
                    // pause the thread so we don't hog the network
                    try {
                        // Runs after every pass, even with an empty queue: 1 second online, 10
                        // seconds offline with the defaults.
                        if (hasDirtyOps) {
                            Thread.sleep(offlineSleepTime);
                        } else {
                            Thread.sleep(onlineSleepTime);
                        }
                    } catch (InterruptedException e) { }
                }
            }

            System.out.println("Queue processing stopped");
            // The other flags reset first, so a start made as soon as stopQueueProcessing returns
            // is kept; clearing isProcessing then ends the wait in stopQueueProcessing.
            isStartingQueueProcessing = false;
            cancelQueueProcessing = false;
            isProcessing = false;

        } // forever loop
    }

    /**
     * The list of outstanding queued operations.
     */
    public List<FFQueuedOperation> getQueuedOperations() {
        // Read-only view of the current list: it shows later adds and removes, but once a reload
        // replaces the list it still shows the old one.
        return Collections.unmodifiableList(queuedOps);
    }

    /**
     * Storage is written before memory. A storage failure is only logged and the operation is
     * still queued in memory; duplicates are not checked.
     */
    public void enqueue(FFQueuedOperation newOp) {

        if (ff.isDebug()) {
            System.out.println("ZenlaFen: En-queuing " + newOp.toString());
        }

        // store the operation to local storage
        storeQueuedOperationToLocalStorage(newOp);

        // add the operation to the in-memory version
        queuedOps.add(newOp);
    }

    /**
     * remove() matches by equals() and drops only the first match; the delegate is notified even
     * if nothing matched.
     */
    public void dequeue(FFQueuedOperation op) {

        if (ff.isDebug()) {
            System.out.println("ZenlaFen: De-queuing " + op.toString());
        }

        // remove the operation from local storage
        removeQueuedOperationFromLocalStorage(op);

        // remove the operation from the in-memory version
        queuedOps.remove(op);

        if (ff.getQueueDelegate() != null) {
            // Let the delegate know that the operation has completed
            ff.getQueueDelegate().operationCompleted(op);
        }
    }

    /**
     * Replaces the list rather than filling it; with no local storage, or on failure, the current
     * list is kept.
     */
    private void loadQueuedOperationsFromLocalStorage() {

        if (ff.isDebug()) {
            System.out.println("ZenlaFen: Loading all queued operations from local storage");
        }

        if (ff.getLocalStorage() != null) {
            try {
                queuedOps = Collections.synchronizedList(ff.getLocalStorage().loadQueuedOperationsFromLocalStorage(ff));
            } catch(FFException ffe) {
                System.err.println("Caught exception: " + ffe.getLocalizedMessage());
                ffe.printStackTrace();
            }
        }
    }

    /**
     * Failures are logged, not thrown, so the caller carries on either way.
     */
    protected void storeQueuedOperationToLocalStorage(FFQueuedOperation newOp) {

        if (ff.isDebug()) {
            System.out.println("ZenlaFen: Storing queued operation to local storage");
        }

        if (ff.getLocalStorage() != null) {
                try {
                    ff.getLocalStorage().storeQueuedOperationToLocalStorage(ff, newOp);
                } catch(FFException ffe) {
                    System.err.println("Caught exception: " + ffe.getLocalizedMessage());
                    ffe.printStackTrace();
                }
        }
    }

    protected void removeQueuedOperationFromLocalStorage(FFQueuedOperation op) {

        if (ff.isDebug()) {
            System.out.println("ZenlaFen: Removing queued operation from local storage");
        }

        if (ff.getLocalStorage() != null) {
                try {
                    ff.getLocalStorage().removeQueuedOperationFromLocalStorage(ff, op);
                } catch(FFException ffe) {
                    System.err.println("Caught exception: " + ffe.getLocalizedMessage());
                    ffe.printStackTrace();
                }
        }
    }
    
}
