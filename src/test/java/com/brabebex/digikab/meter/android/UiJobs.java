/*
 * Adds screen-level helpers to TariffJobs' set-up. gpsService creates the service and registers
 * its binder, so bindService connects as it would on a device. fixInPune feeds a GPS fix through
 * the location manager and waits until the meter's start button is enabled. next and open chain
 * screens: next reads the intent an activity started and open brings up the activity for that
 * intent.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ViewAnimator;

import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * Shared set-up for the screen job tests: TariffJobs' set-up, plus a GPS service to bind and the
 * next started activity brought up.
 */
public abstract class UiJobs extends TariffJobs {

	/** Lets bindService reach a created GPSService, as the host does. */
	protected GPSService gpsService() {
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		// Binds by component name, so any bindService to GPSService receives this service's
		// binder.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind(null));
		return service;
	}

	/** A tariff the server knows, as downloaded or synced ones are, chosen for Pune's City Cabs. */
	protected static void puneTariff() {
		AppSettings.putString("company_name", "City Cabs");
		// Unlike saveService, this row also carries a tariff ID, as tariffs from the server do.
		AppSettings.database.insertCityAndFare("Pune", "pune", "Km", "Rs", "City Cabs", 2, 25, 10, 60, 3, "22:0", "5:0", 25, "+911234567", "tariff-1");
		// City and provider are also set as the current choice.
		AppSettings.setCity("Pune");
		AppSettings.setServiceProvider("City Cabs");
	}

	/** Feeds a GPS fix in Pune and returns the meter's start button once the fix lets a trip start. */
	protected Button fixInPune(Activity screen) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(18.52);
		fix.setLongitude(73.85);
		fix.setAccuracy(5);
		// Stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Button start = (Button) screen.findViewById(R.id.startTripBtn);
		// Waits through background work until the fix is taken and the button is enabled.
		await(start::isEnabled);
		return start;
	}

	/**
	 * Plays a flipper's in-animation on the shown page, as the platform's ViewAnimator does;
	 * Robolectric's stand-in for it switches pages without animating.
	 */
	protected static void playFlip(ViewAnimator flipper) {
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		// Moves the clock forward one second, so the animation can run through.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The intent of the activity started last, or null. */
	protected static Intent next(Activity from) {
		// Takes the intent off the queue, so each call returns the next started activity.
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** Brings up the activity an intent starts. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Runs the full lifecycle up to visible, so the views can be looked up at once.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}
}
