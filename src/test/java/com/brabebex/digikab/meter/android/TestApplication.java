/*
 * Replaces the application for every test and resets process-wide state before the real start-up
 * runs. onCreate first waits for the previous test's background tasks, then stops the old servers.
 * It nulls static and singleton fields by reflection and resets AppSettings fields directly. New
 * local servers are started and their addresses set as system properties before super.onCreate
 * reads them. The static server fields outlive each test, so the next onCreate can stop them.
 */
package com.brabebex.digikab.meter.android;

import android.os.AsyncTask;
import android.os.Looper;

import com.brabebex.digikab.meter.android.location.LocationService;
import com.brabebex.digikab.meter.android.service.ZenlaFenDataStore;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.zenlafen.ffef.ZenlaFen;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;
import stubserver.MapsServer;

/**
 * The application Robolectric creates for every test (it picks up "Test" + the manifest's class).
 * The test JVM outlives each test's process, so each test starts as a new process would: fresh
 * replacement servers on 127.0.0.1 where the app reads them, no main ZenlaFen client yet (the one
 * onCreate makes becomes it), the last test's background calls finished and its process-wide
 * state cleared.
 */
public class TestApplication extends Application {
	/**
	 * Static so the next test's onCreate can find and stop this test's servers.
	 */
	public static BackendServer backend;
	public static MapsServer maps;

	@Override
	public void onCreate() {
		// The last test's background calls end first; what they send finds no receivers here yet.
		drainBackground();
		// Null only on the first start in this JVM; the two servers are always started together.
		if (backend != null) {
			backend.stop();
			maps.stop();
		}
		try {
			// Each name must be declared on that exact class, or the lookup throws and start-up
			// fails.
			clear(AppSettings.class, "prefs", "account", "accountId", "username", "serviceProvider");
			clear(AppUtils.class, "mConnectivityManager");
			clear(EulaHelper.class, "eulaPreferences");
			clear(ZenlaFenDataStore.getInstance(), "loggedInUser", "zenlaFen");
			clear(LocationService.getInstance(), "lastLocation");
			backend = BackendServer.start();
			maps = MapsServer.start();
		} catch (Exception e) {
			// Start-up cannot go on without cleared state and servers, so any failure stops it.
			throw new IllegalStateException(e);
		}
		AppSettings.database = null;
		AppSettings.directions = null;
		AppSettings.roundOff = null;
		AppSettings.enabled = false;
		AppSettings.currentBooking = null;
		AppSettings.firstRun = true;
		AppSettings.pendingTrip = null;
		// Stopped so no location updates carry over from the previous test.
		LocationService.getInstance().stop();
		// Set before super.onCreate, so the app's start-up picks up the new servers.
		System.setProperty("digikab.backend.uri", backend.uri());
		System.setProperty("digikab.directions.url", maps.url() + "/directions/json");
		System.setProperty("digikab.places.url", maps.url() + "/place/autocomplete/json");
		System.setProperty("digikab.catalog.url", maps.url() + "/export.xml");
		// Cleared so the client made in super.onCreate becomes the main one.
		ZenlaFen.setMain(null);
		super.onCreate();
	}

	/** Waits for the background calls queued so far and delivers what they posted. */
	public static void drainBackground() {
		CountDownLatch drained = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this one runs only after everything queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			// Returns after 15 seconds even if earlier tasks have not finished.
			drained.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
		// Delivers to the main thread whatever those tasks posted.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the named fields of a class (static) or an object to null. */
	private static void clear(Object owner, String... names) throws ReflectiveOperationException {
		// A Class means its static fields, so the field is set with a null target; anything else
		// means that object's own fields.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner instanceof Class ? null : owner, null);
		}
	}
}
