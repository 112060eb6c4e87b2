/*
 * Holds the GPSService passed in, and on each timer run adds one second to its wait time through
 * addWaitSeconds.
 */
package com.brabebex.digikab.meter.android.service;

import java.util.TimerTask;

/**
 * Adds one wait second per run, so the wait count is only right if the task is scheduled every
 * second.
 */
class WaitTimerTask extends TimerTask {
    private final GPSService service;

    public WaitTimerTask(GPSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.addWaitSeconds(1);
    }

}
