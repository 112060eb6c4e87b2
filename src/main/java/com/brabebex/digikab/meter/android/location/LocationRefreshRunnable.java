package com.brabebex.digikab.meter.android.location;

class LocationRefreshRunnable implements Runnable {

    final LocationTracker owner;

    LocationRefreshRunnable(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // request the location updates again, then schedule the next run
        owner.refreshUpdates();
        // Reschedules itself every 3 seconds until handler.removeCallbacks removes it.
        owner.handler.postDelayed(this, 3 * 1000);
    }

}
