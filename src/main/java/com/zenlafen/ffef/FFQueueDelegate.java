/*
 * Callback interface that is handed a queued operation once it completes.
 */
package com.zenlafen.ffef;

public interface FFQueueDelegate {

   public void operationCompleted(FFQueuedOperation operation);
}
