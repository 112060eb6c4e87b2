/*
 * Meters a hired trip as a foreground service. It takes location updates from the LocationTracker
 * and LocationService singletons, keeps the pickup and latest position in AppSettings, and adds up
 * distance through a SpeedCalculator. From distance, waiting time and a night window it works out
 * the fare, wait fare and surcharge and pushes them to a bound TripCallback. The string field mode
 * drives behaviour: startHire resets counters and enters "mode_hired", pause and resume stop and
 * start the one-second wait timer, and stop ends polling and posts the finished trip. A
 * five-minute wake-up alarm to AlarmReceiver and START_STICKY keep the service running in the
 * background.
 */
package com.brabebex.digikab.meter.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.brabebex.digikab.meter.android.FareCalculator;
import com.brabebex.digikab.meter.android.LoginActivity;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.listeners.LocationCallback;
import com.brabebex.digikab.meter.android.listeners.TripCallback;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.receivers.AlarmReceiver;
import com.brabebex.digikab.meter.android.location.AddressLookup;
import com.brabebex.digikab.meter.android.location.LocationService;
import com.brabebex.digikab.meter.android.location.LocationTracker;
import com.brabebex.digikab.meter.android.location.SpeedCalculator;
import com.brabebex.digikab.meter.android.location.WakeLockManager;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.util.TimeWindowChecker;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.Booking;

import java.util.Map;
import java.util.Timer;

public class GPSService extends Service implements LocationCallback {
    static final String TAG = GPSService.class.getSimpleName();

    /**
     * Maps a tariff distance unit to the factor that turns SpeedCalculator distance into that
     * unit; only setTariff reads it.
     */
    private static final Map<String, Double> distanceFactors = new ConversionFactors();
    /**
     * Maps a distance unit to the label resource id that getSpeedLabel returns.
     */
    private static final Map<String, Integer> speedLabels = new UnitLabelResources();

    /**
     * Static, so every instance shares it; it starts at 0.001 and is replaced each time setTariff
     * gets a non-null tariff.
     */
    private static Double distanceFactor = 0.001;

    /**
     * Holds one of "mode_preparing", "mode_for_hire", "mode_hired", "mode_paused" or
     * "mode_stopped", compared with equals in onStartCommand, onLocation and notifyAddresses.
     */
    public String mode = "mode_preparing";

    private final IBinder binder = new GPSServiceBinder(this);

    final Handler handler = new Handler();

    public boolean hasStarted = false;

    /**
     * Set and cleared only by startTimer and stopTimer, so calling either twice in a row schedules
     * or cancels nothing extra.
     */
    private boolean timerRunning = false;

    private AlarmManager alarmManager;
    private NotificationManager notificationManager;
    private PendingIntent alarmIntent;
    private Timer fareTimer;

    private double surcharge = 0;

    private long tripStartTime = 0;

    private FareCalculator fareCalculator = null;

    /**
     * Zero means no fare has been worked out yet, and getFare then shows the tariff minimum
     * instead.
     */
    private double fare = 0;

    private FareDatabase database;

    TripCallback serviceCallback = null;

	private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    LocationTracker gpsController = null;
	LocationService locationProvider;

    /**
     * Shown distance in the tariff's unit, rounded to one decimal; distanceLabel is its string
     * form and is empty after reset.
     */
    private double distance = 0;
    private String distanceLabel = "";
    private double waitFare = 0;
    private long waitSeconds = 0;
	SpeedCalculator speedCalculator;
    private float speed = 0;

    int ticks = 0;

    /**
     * Posted by startHire; stop and onDestroy remove it from handler.
     */
    private final Runnable updateRunnable = new LocationPollRunnable(this);

    Address lastAddress;
    Location lastLocation;
    /**
     * While true, reverseGeocode starts no further lookup, so at most one lookup is begun from
     * this class at a time.
     */
    Boolean geocodeStarted = false;

    /**
     * Raw sum of SpeedCalculator increments, before distanceFactor is applied.
     */
    private double meteredDistance = 0;
    /**
     * Holds only the increments added inside the night-charge window; updateFare converts it for
     * the surcharge.
     */
    private double waitDistance = 0d;

    /**
     * Multiplies speed by 2.2369363 for "Mi" or 3.6 for "Km", the factors from metres per second
     * to mph and km/h, then rounds to a whole number. A speed of 10 with "Km" gives 36.0, and any
     * other unit gives 0.
     */
    public double getDisplaySpeed() {
        float f = 0f;

        String unit = this.getTariff().getDistanceUnit();

        if (unit.equals("Mi")) {
            f = toMiles(speed);
        } else if (unit.equals("Km")) {
            f = toKilometres(speed);
        }

        return Math.round(f);
    }

    public String getDistanceLabel() {
        return this.distanceLabel;
    }

    public double getDistance() {
        return this.distance;
    }

    void setSpeed(float speed) {
        this.speed = speed;
    }


    /**
     * Returns -1 when there is no tariff or its unit has no entry, so callers must check before
     * using the value as a resource id.
     */
    public int getSpeedLabel() {
        if (speedLabels != null) {
            BaseTariff tariff = this.getTariff();
            if (tariff != null) {
                String unit = tariff.getDistanceUnit();
                if (speedLabels != null && unit != null && speedLabels.containsKey(unit)) {
                    return speedLabels.get(unit);
                }
            }
        }
        return -1;
    }

    private float toMiles(float n) {
        return 2.2369363f * n;
    }

    private float toKilometres(float n) {
        return 3.6f * n;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "GPSService onCreate() called");

        // Registered first and unregistered in onDestroy; the same receiver object is needed for
        // both calls.
        registerReceiver(
                this.connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );

        this.fareCalculator = new FareCalculator();

        this.gpsController = LocationTracker.getInstance();
        // Both location sources get this service as their listener before initialize, so the first
        // update already reaches onLocation.
        this.gpsController.setCallback(this);

		this.locationProvider = LocationService.getInstance();
		this.locationProvider.setListener(this);
		this.locationProvider.initialize(getApplicationContext());

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        startForegroundNotification();

        if (this.alarmManager != null && this.alarmIntent != null) {
            this.alarmManager.cancel(this.alarmIntent);
        }

        Intent alarm = new Intent(this, AlarmReceiver.class);

        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An equal intent with request code 0 yields a PendingIntent that matches one from an
        // earlier run, so the cancel below drops any alarm a previous instance left before the new
        // one is set.
        this.alarmIntent = PendingIntent.getBroadcast(
                this,
                0,
                alarm,
                0
        );

        this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        this.alarmManager.cancel(this.alarmIntent);

        // First alarm 5000 ms from now, then every 300000 ms (five minutes), on the
        // elapsed-realtime clock and waking the device.
        this.alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000L,
                300000L,
                this.alarmIntent
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "LocalService Received start id " + startId + ": " + intent);

        // A START_STICKY restart can pass a null intent, hence the check; only the first of the
        // three flags found true is acted on.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            if (extras.getBoolean("restartPushService")) {
                Log.i(TAG, "restartPushService");
            } else if (extras.getBoolean("restartGPSServiceActive")) {
                Log.i(TAG, "restartGPSServiceActive");
                this.startActiveTracking();
            } else if (extras.getBoolean("restartGPSServicePassive")) {
                Log.i(TAG, "restartGPSServicePassive");
                // A passive request never downgrades tracking while mode is hired, paused or
                // stopped.
                if (this.mode.equals("mode_for_hire") || this.mode.equals("mode_preparing")) {
                    this.startPassiveTracking();
                }
            }
        }

        getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));

        Log.i(TAG, "DataBundle.currentLocation = " + AppSettings.lastLocation);

        // Sends the last known position on every start command; longitude comes first, matching
        // ServiceApi.updateLocation.
        if (AppSettings.lastLocation != null) {
            ServiceApi.updateLocation(AppSettings.lastLocation.getLongitude(), AppSettings.lastLocation.getLatitude());
        }

        WakeLockManager.acquire(this);

        final Handler handler = new Handler();
        // A one-element array gives NetworkUpdaterRunnable an attempt counter, starting at 0, that
        // it can change after this method returns.
        final int[] attempt = { 0 };

        handler.postDelayed(new NetworkUpdaterRunnable(this, attempt, handler), 1000);

        // Every start command is reported to the bound callback.
        if (serviceCallback != null) {
            serviceCallback.onServiceStarted();
        }

        // Asks the system to recreate the service after killing it, which calls onStartCommand
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and startHire set up: notification, both trackers, alarm, poll
        // runnable, wait timer, receiver and database.
        this.cancelNotification();

		this.gpsController.stopTracking();
		this.locationProvider.stop();
        this.alarmManager.cancel(this.alarmIntent);

        this.handler.removeCallbacks(this.updateRunnable);
        this.stopTimer();

        this.unregisterReceiver(this.connectivityReceiver);

        if (this.database != null) {
            this.database.close();
            this.database = null;
        }

        super.onDestroy();
    }

    public void startActiveTracking() {
        // Active tracking reconnects the tracker with this service and puts the provider in active
        // mode; startPassiveTracking does the opposite on both.
        this.gpsController.reconnect(this);
        this.locationProvider.setActive(true);
    }

    void startPassiveTracking() {
        this.gpsController.onServiceDestroyed(this);
        this.locationProvider.setActive(false);
    }

    /**
     * reset runs first so counters and the AppSettings pickup are cleared before the next update
     * becomes the new pickup. Removing the poll runnable before posting it means repeated calls
     * leave one poll loop, updateFare(0) pushes the minimum fare to the callback, and status 2 is
     * sent to the server.
     */
    public void startHire() {
        this.reset();

        this.mode = "mode_hired";

        this.speedCalculator = new SpeedCalculator();

        this.handler.removeCallbacks(this.updateRunnable);
        this.handler.post(this.updateRunnable);

        this.updateFare(0);

        ServiceApi.setStatus(2);
    }

    void startTimer() {
        if (!this.timerRunning) {
            this.timerRunning = true;

            // A cancelled Timer cannot schedule again, so each start builds a new one;
            // WaitTimerTask first runs after one second, then every second on the Timer's own
            // thread.
            this.fareTimer = new Timer();

            this.fareTimer.scheduleAtFixedRate(
                new WaitTimerTask(this),
                1000L,
                1000L
            );
        }
    }

    void stopTimer() {
        if (this.timerRunning) {
            this.timerRunning = false;

            if (this.fareTimer != null) {
                this.fareTimer.cancel();
                this.fareTimer.purge();
            }
        }
    }

    /**
     * Stops only the wait timer; the poll runnable stays posted.
     */
    public void pause() {
        try {
            this.mode = "mode_paused";
            this.stopTimer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resume() {
        try {
            this.mode = "mode_hired";
            this.startTimer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            this.mode = "mode_stopped";

            // Polling and the timer stop before scheduleTripUpdate, so this class stops changing
            // the metered values before the trip is posted.
            this.handler.removeCallbacks(this.updateRunnable);

            this.stopTimer();

            this.scheduleTripUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void enterForHireMode() {
        this.mode = "mode_for_hire";

        ServiceApi.setStatus(1);
    }

    /**
     * Copies the AppSettings references into locals before posting, so TripUpdateRunnable keeps
     * the pickup, drop-off and booking as they were at stop even if later updates replace the
     * AppSettings fields. new Handler() binds to the calling thread's Looper.
     */
    private void scheduleTripUpdate() {
        Location pendingLocation = AppSettings.startLocation;
        Location dropOffLocation = AppSettings.lastLocation;

        Address pendingAddress = AppSettings.startAddress;
        Address dropOffAddress = AppSettings.lastAddress;

        Booking booking = AppSettings.currentBooking;

        final Handler h = new Handler();

        Runnable updateRunnable = new TripUpdateRunnable(
                this,
                h,
                pendingLocation,
                dropOffLocation,
                pendingAddress,
                dropOffAddress,
                booking);

        h.removeCallbacks(updateRunnable);
        h.post(updateRunnable);
    }

    /**
     * lastLocation always follows the newest fix. startLocation (the pickup) is set once, but
     * keeps following the car in for-hire mode.
     */
    @Override
    public void onLocation(Location location) {
        try {
            AppSettings.lastLocation = location;

            if (AppSettings.startLocation == null || this.mode.equals("mode_for_hire")) {
                AppSettings.startLocation = location;
            }

            this.handleLocation(location);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleLocation(Location location) {
        // Without an address yet, the location is kept as the reference point and looked up.
        // Otherwise addresses are pushed out, and a new lookup starts once the car is more than
        // 100 metres from lastLocation.
        if (this.lastAddress == null) {
            this.lastLocation = location;
            this.reverseGeocode(location);
        } else {
            this.notifyAddresses();

            try {
                // distanceBetween writes the distance in metres to results[0] and may write
                // bearings to the other two slots.
                float[] results = new float[3];

                Location.distanceBetween(
                        this.lastLocation.getLatitude(),
                        this.lastLocation.getLongitude(),
                        location.getLatitude(),
                        location.getLongitude(),
                        results
                );

                if (results[0] > 100) {
                    this.reverseGeocode(location);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a callback, not even the AppSettings.startAddress update. In for-hire
     * mode startAddress follows lastAddress and goes out through onEndAddress; in hired mode
     * lastAddress goes out through onStartAddress; paused or stopped sends nothing unless
     * startAddress is still null.
     */
    final void notifyAddresses() {

        if (this.serviceCallback != null) {
            if (AppSettings.startAddress == null || this.mode.equals("mode_for_hire")) {
                AppSettings.startAddress = this.lastAddress;

                this.serviceCallback.onEndAddress(this.lastAddress);
            }

            if (this.mode.equals("mode_hired")) {
                this.serviceCallback.onStartAddress(this.lastAddress);
            }
        }
    }

    @Override
    public void onFixLevelChanged(int fixLevel) {
        // Forwards the level unchanged to onStatusChanged; it is dropped when no callback is
        // bound.
        if (this.serviceCallback != null) {
            this.serviceCallback.onStatusChanged(fixLevel);
        }
    }

    public void setServiceCallback(TripCallback callback) {
        try {
            this.serviceCallback = callback;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getTripStartTime() {
        return tripStartTime;
    }

    public void setTripStartTime(long tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public boolean isLocationReady() {
        return this.gpsController.hasAccurateFix;
    }

    /**
     * The speedCalculator's increment adds to meteredDistance, and the shown distance is that times
     * distanceFactor, rounded to one decimal: 1234 × 0.001 gives 1.2. Inside the night window the
     * same increment also adds to waitDistance. A null speedCalculator or tariff is only logged.
     */
    final void updateDistance() {
		try
		{
			this.meteredDistance += this.speedCalculator.getDistance();
			this.distance = AppUtils.roundTo(this.meteredDistance * distanceFactor, 1);
			this.distanceLabel = this.distance + "";

			if (TimeWindowChecker.isWithinTimeWindow(this.getTariff().getNightChargesStartTime(), this.getTariff().getNightChargesEndTime())) {
				this.waitDistance += this.speedCalculator.getDistance();
			}

			this.updateFare(0);
		} catch (Exception e) {
			Log.d(TAG, "Exception: " + e.getMessage());
		}
    }

    public double getWaitFare() {
        return this.waitFare;
    }

    /**
     * Shows the tariff minimum while fare is still 0 and stores it; if the tariff lookup throws, 0
     * is returned.
     */
    public double getFare() {
        try {
            if (this.fare == 0) {
                this.fare = this.getTariff().getMinFare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this.fare;
    }

    public double getSurcharge() {
        return this.surcharge;
    }

    /**
     * Inside the minimum distance the fare is the minimum fare, and at night the surcharge is
     * minFare × percent / 100, so 5 at 20% gives 1.0. Beyond it, the fare is the distance fare for
     * the excess plus minFare: with distance 3.5 and minDistance 2, calculateDistanceFare(1.5) +
     * minFare. Outside the night window the surcharge keeps its previous value, and the rounded
     * result goes to the callback.
     */
    void updateFare(double distance) {

        final double nightChargesPercent = this.getTariff().getNightChargesPercent();
		boolean isNight = TimeWindowChecker.isWithinTimeWindow(this.getTariff().getNightChargesStartTime(), this.getTariff().getNightChargesEndTime());

		if (this.distance <= this.getTariff().getMinDistance()) {
			this.fare = this.getTariff().getMinFare(); // initial fare

			// if its night time, evaluate surcharge
			if (isNight) {
				this.surcharge = this.getTariff().getMinFare() * (nightChargesPercent / 100);
			}
		} else {
			double d = this.distance - this.getTariff().getMinDistance(); // additional distance
			this.fare = this.fareCalculator.calculateDistanceFare(Double.valueOf(d)) + this.getTariff().getMinFare(); // additional distance fare

			if (isNight) {
				// With no night distance yet, the surcharge keeps its last value rather than being
				// recalculated.
				if(this.waitDistance > 0){
					this.surcharge = this.fareCalculator.calculateDistanceFare(AppUtils.roundTo(this.waitDistance * distanceFactor, 1)) * (nightChargesPercent / 100);
				}
			}
		}

        // Rounding follows AppSettings.roundOff. "round_up" rounds up to a whole unit.
        // "round_quarter" rounds up to 0.25, so 12.31 becomes 12.5. Anything else, null included,
        // rounds to two decimals.
        if (AppSettings.roundOff != null && AppSettings.roundOff.equals("round_up")) {
            this.fare = Math.ceil(this.fare);
            this.surcharge = Math.ceil(this.surcharge);
        } else if (AppSettings.roundOff != null && AppSettings.roundOff.equals("round_quarter")) {
            this.fare = AppUtils.roundTo(this.fare, 2);
            this.surcharge = AppUtils.roundTo(this.surcharge, 2);

            this.fare = Math.ceil(4 * this.fare) / 4.0;
            this.surcharge = Math.ceil(4 * this.surcharge) / 4.0;
        } else {
            this.fare = AppUtils.roundTo(this.fare, 2);
            this.surcharge = AppUtils.roundTo(this.surcharge, 2);
        }

        if (this.serviceCallback != null) {
			this.serviceCallback.onFareUpdated(
					this.distanceLabel, // distance accumulated
					this.getFare(), // base fare
					this.getWaitSeconds(),
					this.getWaitFare(), // wait fare
					this.getSurcharge(), // night surcharge
					getDisplaySpeed());
        } else {
            Log.d(TAG, "updateFare() serviceCallback is null");
        }
    }

    /**
     * The changeover speed is FareCalculator's time ratio unless the account sets a positive
     * value. At or above it the wait timer stops; below it the timer runs, and waiting beyond the
     * free minutes is charged. For example, 430 s gives 7 minutes, so with 5 free minutes at 0.5
     * per minute the charge is 1.0, or 1.2 with a 20% night rate. Within the free time waitFare is
     * left as it was.
     */
    final void updateWaitFare() {
        final double nightChargesPercent = this.getTariff().getNightChargesPercent();
        boolean isNight = TimeWindowChecker.isWithinTimeWindow(this.getTariff().getNightChargesStartTime(), this.getTariff().getNightChargesEndTime());

        double speedValue = this.fareCalculator.getTimeRatio();
        Account account = AppSettings.getAccount();

        if (account != null) {
            int val = account.getChangeoverSpeed();

            if (val > 0) {
                speedValue = val;
            }
        }

		if(this.getDisplaySpeed() >= speedValue)
		{
			this.stopTimer();
		}
		else if(this.getDisplaySpeed() < speedValue)
		{
			this.startTimer(); // restart timer if possible

			// waitSeconds / 60 is long division and already gives whole minutes, so floor does not
			// change the value.
			double minutes = Math.floor(this.waitSeconds / 60);

			if (minutes > this.getTariff().getFreeWaitTime()) {
				double fare = (minutes - this.getTariff().getFreeWaitTime()) * this.getTariff().getWaitChargePerMinute();

				if (isNight) {
					this.waitFare = fare + ((nightChargesPercent / 100) * fare);
				} else {
					this.waitFare = fare;
				}
			}
		}

        if (AppSettings.roundOff != null && AppSettings.roundOff.equals("round_up")) {
            this.waitFare = Math.ceil(this.waitFare);
        } else if (AppSettings.roundOff != null && AppSettings.roundOff.equals("round_quarter")) {
            this.waitFare = AppUtils.roundTo(this.waitFare, 2);
            this.waitFare = Math.ceil(4 * this.waitFare) / 4.0;
        } else {
            this.waitFare = AppUtils.roundTo(this.waitFare, 2);
        }

        if (this.serviceCallback != null) {
			this.serviceCallback.onFareUpdated(
					this.distanceLabel, // distance accumulated
					this.getFare(), // base fare
					this.getWaitSeconds(),
					this.getWaitFare(), // wait fare
					this.getSurcharge(), // night surcharge
					getDisplaySpeed());
        } else {
            Log.d(TAG, "calculateWaittime() serviceCallback is null");
        }
    }
	
    /**
     * Falls back to AppSettings.getProviderInfo and stores the result through setTariff. If both
     * are null it returns null, and since setTariff ignores null the fallback is tried again on
     * the next call.
     */
    public BaseTariff getTariff() {
        BaseTariff tariff = this.fareCalculator.getTariff();

        if (tariff == null) {
            tariff = AppSettings.getProviderInfo();

            setTariff(tariff);
        }

        return tariff;
    }

    public void setTariff(BaseTariff tariff) {
        if (tariff != null) {
            this.fareCalculator.setTariff(tariff);
            // Also switches the static distanceFactor, which every later distance and surcharge
            // conversion uses.
            distanceFactor = distanceFactors.get(tariff.getDistanceUnit());
        }
    }

    /**
     * Clearing AppSettings.startLocation lets onLocation take the next update as the pickup. The
     * lastAddress field stays, so handleLocation goes straight to its address branch; startHire
     * creates a new SpeedCalculator right after this.
     */
    final void reset() {
        this.fare = 0;
        this.distance = 0;
        this.meteredDistance = 0;
        this.waitDistance = 0;
        this.distanceLabel = "";
        this.surcharge = 0;
        this.waitSeconds = 0;
        this.waitFare = 0;

        AppSettings.startAddress = null;
        AppSettings.lastLocation = null;
        AppSettings.startLocation = null;
        AppSettings.firstRun = true;

        this.speedCalculator = null;
    }
	
    void startForegroundNotification() {
        Intent notificationIntent;

        int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            notificationIntent = new Intent(this, LoginActivity.class);
        } else {
            notificationIntent = new Intent(this, LoginActivity.class);
        }

        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking another
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                0
        );

        Notification notification = this.buildNotification(contentIntent);

        if (notification != null) {
            // The string resource id doubles as the notification id that cancelNotification uses;
            // when building fails and returns null, the service does not go foreground.
            startForeground(R.string.notification_serivce_started, notification);
        }
    }

    @SuppressWarnings("deprecation")
    Notification buildNotification(PendingIntent contentIntent) {
        Notification notification = null;

        try {
            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this)
                    .setContentIntent(contentIntent)
                    .setTicker(getText(R.string.notification_serivce_started))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getText(R.string.notification_service_label))
                    .setContentText(getText(R.string.notification_service_desc))
                    .setSmallIcon(R.drawable.ic_stat_icon)
                    .setOngoing(true);

            notification = builder.build();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return notification;
    }

    public void cancelNotification() {
        this.notificationManager.cancel(R.string.notification_serivce_started);
    }

    private void reverseGeocode(Location location) {
        try {
            if (!this.geocodeStarted) {
                this.geocodeStarted = true;

                // The callback gets the looked-up location with it, so the result can be tied to
                // the position that was queried.
                AddressLookup.reverseGeocode(location, getBaseContext(), new AddressLookupCallback(this, location));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public long getWaitSeconds() {
        return this.waitSeconds;
    }

    void setWaitSeconds(long waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    /**
     * Only adds to the total; updateWaitFare turns it into charged minutes.
     */
    public void addWaitSeconds(int amount) {
        this.setWaitSeconds(this.waitSeconds + amount);
    }
}
