/*
 * Reacts to each completed queued data-store operation and first releases the data store's wake
 * lock if it is held. After a delivered trip creation it keeps the created trip and refreshes
 * trips and bookings. After a delivered update of the logged-in user it replaces that user.
 * Undelivered operations are only logged.
 */
package com.brabebex.digikab.meter.android.service;

import android.util.Log;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.MyFFUser;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.zenlafen.ffef.FFQueueDelegate;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFQueuedOperation.QueuedMethod;

class OperationCompletionDelegate implements FFQueueDelegate {
    final ZenlaFenDataStore owner;

    OperationCompletionDelegate(ZenlaFenDataStore owner) {
        this.owner = owner;
    }

    @Override
    public void operationCompleted(FFQueuedOperation operation) {
        Log.d("ZenlaFenDataStore", "delegate operation completed.: " + operation.getQueuedUri());
        // Released before the delivered check, so every completion frees the lock whatever its
        // outcome.
        if (owner.wakeLock != null && owner.wakeLock.isHeld()) {
            owner.wakeLock.release();
        }

        if (operation.isDelivered()) {
            if (operation.getQueuedUri().equals("/Trip") && operation.getQueuedMethod() == QueuedMethod.CREATE_OBJ) {
                Log.d("ZenlaFenDataStore", "Trip created successfully");
                // An operation reloaded from local storage holds its object as a Map: no trip to keep
                if (operation.getQueuedObj() instanceof Trip) {
                    AppSettings.pendingTrip = (Trip) operation.getQueuedObj();
                }
                // Runs even when the queued object was not a Trip, so the lists refresh either
                // way.
                owner.fetchTripsPage(AppSettings.getUsername(), null, 5, 1, true);
                owner.fetchBookingsPage(AppSettings.getUsername(), null, 5, 1, true);
            } else if (operation.getQueuedObj() instanceof MyFFUser && operation.getQueuedUri().contains(owner.zenlaFen.getMetaDataForObj(owner.loggedInUser).getFfUrl()) && operation.getQueuedMethod() == QueuedMethod.UPDATE_OBJ) {
                owner.loggedInUser = (MyFFUser) operation.getQueuedObj();
            }
        } else {
            Log.d("ZenlaFenDataStore", "A clean up operation completed. No update from server");
        }
    }
}
