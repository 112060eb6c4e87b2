package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewAnimator;

import com.brabebex.digikab.meter.android.service.GPSService;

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
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind(null));
		return service;
	}

	/**
	 * Plays a flipper's in-animation on the shown page, as the platform's ViewAnimator does;
	 * Robolectric's stand-in for it switches pages without animating.
	 */
	protected static void playFlip(ViewAnimator flipper) {
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The intent of the activity started last, or null. */
	protected static Intent next(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** Brings up the activity an intent starts. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}
}
