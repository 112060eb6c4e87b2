/*
 * Connects the meter fragment to the GPS service. On binding it checks the session, takes the
 * service from the binder, registers the fragment for callbacks and starts active tracking. It
 * notifies the fragment unless the service mode is for-hire or preparing, checks Play services and
 * restores the session. A pending auto start is then run. On disconnect the fragment's service
 * reference is cleared.
 */
package com.brabebex.digikab.meter.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brabebex.digikab.meter.android.service.GPSServiceBinder;
import com.splunk.mint.Mint;

class GpsServiceConnection implements ServiceConnection {
    final GPSMeterFragment fragment;

    GpsServiceConnection(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    /**
     * @see android.content.ServiceConnection#onServiceConnected(ComponentName, IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            // A fragment with no activity returns before anything is wired up, leaving gpsService
            // unset.
            if(this.fragment.getActivity() == null){
                return;
            }

            this.fragment.checkSession();

            // The binder hands out the service instance the fragment talks to.
            this.fragment.gpsService = ((GPSServiceBinder)service).getService();
            this.fragment.gpsService.setServiceCallback(this.fragment);
            // Tracking starts before the mode check and the session restore below.
            this.fragment.gpsService.startActiveTracking();

            // onServiceBound is skipped in the two named modes.
            if(!this.fragment.gpsService.mode.equals("mode_for_hire") && !this.fragment.gpsService.mode.equals("mode_preparing")){
                this.fragment.onServiceBound();
            }

            this.fragment.checkPlayServices();
            this.fragment.restoreSession();

            // An auto start that onResume left until the service was bound is tried now.
            if (this.fragment.tripStatusListener.isRunning()) {
                this.fragment.onStartTripClick();
                // Pausing the trip status listener afterwards stops the same auto start from
                // running again.
                this.fragment.tripStatusListener.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup is printed and logged but not rethrown, so binding can end
            // half-configured.
            Mint.logException(e);
        }
    }

    /**
     * @see android.content.ServiceConnection#onServiceDisconnected(ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared so code using gpsService can tell the service has gone.
        this.fragment.gpsService = null;
    }
}
