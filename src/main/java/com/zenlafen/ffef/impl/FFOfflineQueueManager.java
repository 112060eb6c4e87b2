package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFQueuedOperation;

import java.util.List;

/**
 * Runnable so an implementation can serve as the body of its own processing thread, as the default
 * implementation does.
 */
public interface FFOfflineQueueManager extends Runnable {

    /**
     * Milliseconds, as passed to Thread.sleep by the default implementation: 10 seconds between
     * passes while offline, 1 second while online.
     */
    int DEFAULT_OFFLINE_SLEEP_TIME = 10000;
    int DEFAULT_ONLINE_SLEEP_TIME = 1000;

    /**
     * The default implementation throws IllegalStateException if processing is already starting or
     * running, or has not started within about 5 seconds.
     */
    public void startQueueProcessing();

    /**
     * The default implementation throws IllegalStateException if processing is already stopped or
     * does not stop in time.
     */
    public void stopQueueProcessing();

    public boolean isProcessing();

    /**
     * Sets the amount of time the offline queue handler will sleep between attempts to clear the offline queue
     * if the client believes it is disconnected from the internet.
     * @param offlineSleepTime the offline sleep time.
     */
    public void setOfflineSleepTime(int offlineSleepTime);

    /**
     * Sets the amount of time the offline queue handler will sleep between attempts to clear the offline queue
     * if the client believes it is connected to the internet.
     * @param onlineSleepTime the online sleep time.
     */
    public void setOnlineSleepTime(int onlineSleepTime);

    /**
     * Gets the amount of time the offline queue handler will sleep between attempts to clear the offline queue
     * if the client believes it is disconnected from the internet.
     * @return the offlineSleepTime
     */
    public int getOfflineSleepTime();

    /**
     * Gets the amount of time the offline queue handler will sleep between attempts to clear the offline queue
     * if the client believes it is connected to the internet.
     * @return the onlineSleepTime
     */
    public int getOnlineSleepTime();

    /**
     * Drops the in-memory queue and rebuilds it from local storage; operations not held in local
     * storage are lost.
     */
    public void clearAndReload();

    /**
     * The list of outstanding queued operations.
     */
    public List<FFQueuedOperation> getQueuedOperations();

    /**
     * Places an FFQueuedOperation into the queue.  This method is called internally by the ZenlaFen FFEF and
     * need not, typically, be called to use the offline queue functionality therefore.  However, there could
     * well be a corner-case in which you may need to use it to add a particular operation to the queue.
     * <p><b>Note:</b>This is an advanced method that, typically, you will never need to use.  If you think you
     * need this method, it is wise to contact us and discuss the issues involved.
     * @param queuedOperation the FFQueuedOperation to enqueue.
     */
    public void enqueue(FFQueuedOperation queuedOperation);

    /**
     * Removes an FFQueuedOperation from the queue.  This method is called internally by the ZenlaFen FFEF and
     * need not, typically, be called to use the offline queue functionality therefore.  However, there could
     * well be a corner-case in which you may need to use it to remove a particular operation from the queue.
     * <p><b>Note:</b>This is an advanced method that, typically, you will never need to use.  If you think you
     * need this method, it is wise to contact us and discuss the issues involved.
     * @param queuedOperation the FFQueuedOperation to dequeue.
     */
    public void dequeue(FFQueuedOperation queuedOperation);

}
