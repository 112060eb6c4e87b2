/*
 * Binder that hands bound clients the GPSService instance given at construction.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.Binder;

public class GPSServiceBinder extends Binder {
    final GPSService service;

    public GPSServiceBinder(GPSService service) {
        this.service = service;
    }

    public GPSService getService() {
        return service;
    }
}
