/*
 * Drives a whole metered trip through MainActivity, with a bound GPSService and the platform
 * LocationManager shadow. openMeter enables GPS, binds the created service and opens the screen,
 * and drive() then simulates located fixes that the service turns into distance and fare on
 * screen. The start button works two ways: on its own it starts or settles a trip, and during a
 * trip it opens the pause, resume or stop prompt. Trips reach the backend through the ZenlaFen
 * data store, and server() reads them back for the asserts. Each test destroys the service it
 * opened.
 */
package com.brabebex.digikab.meter.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabebex.apprater.AppRater;
import com.brabebex.digikab.meter.android.MainActivity;
import com.brabebex.digikab.meter.android.PuneGeocoder;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.zenlafen.ffef.ZenlaFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * A metered trip from the meter screen: GPS fixes through the platform LocationManager move the
 * distance and the fare follows the selected tariff; pause and resume stop and restart the count;
 * stop saves the trip to the backend (queued while offline), a booked trip with its booking and the
 * next without; settling asks AppRater. A new driver's flat-rate trip is saved with the system tariff.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest extends BackendJobs {

	/**
	 * The platform location manager that openMeter fetches. drive() simulates fixes on its shadow.
	 */
	private LocationManager lm;
	private MainActivity screen;
	/**
	 * Each fix moves this latitude further north, so every 0.016 step is one leg of a little under
	 * 1.8 km.
	 */
	private double lat = 18.5;

	private void drive(double degrees) {
		lat += degrees;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(73.85);
		// An accuracy of 10 m and the current time and elapsed time stamps make the fix count as a
		// fresh accurate fix. The first such fix enables the start button.
		fix.setAccuracy(10);
		fix.setSpeed(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The same button starts a trip, settles a stopped one, or opens the in-trip prompt, depending
	 * on the meter's state.
	 */
	private void startButton() {
		screen.findViewById(R.id.startTripBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the in-trip prompt and presses one of its buttons: pause, resume or stop.
	 */
	private void prompt(int buttonId) {
		startButton();
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the trip from the prompt and closes its receipt form. */
	private void stop() {
		prompt(R.id.stopBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Splitting on the class marker gives one more piece than there are trips, as long as some
	 * text follows the last marker.
	 */
	private int trips() throws Exception {
		return server("GET", "/ff/resources/Trip").split("\"clazz\":\"Trip\"").length - 1;
	}

	@Test
	public void tripIsMeteredPausedStoppedAndSavedQueuedWhenOffline() throws Exception {
		// Fixing the clock at noon keeps the night charge out of the fares asserted below.
		Calendar noon = Calendar.getInstance();
		noon.set(2024, Calendar.MARCH, 1, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
		signUp("meter@example.com", "pw");
		ZenlaFen ff = ZenlaFenDataStore.getInstance().zenlaFen;
		Tariff saved = new Tariff();
		saved.setTariffName("Cabco");
		saved.setKeywords("pune");
		saved.setCityName("Pune");
		ff.createObjAtUri(saved, "/Tariff");
		// Stores the same tariff the meter rules use: 2 km base, 25 base fare, 10 per km, 60 per
		// hour waiting, 3 free minutes, and a 25 % night charge. The tariff's backend guid ties
		// the local fare to the Tariff just created.
		AppSettings.getDatabase(app).insertCityAndFare("Pune", "pune", "Km", "Rs", "Cabco", 2, 25, 10, 60, 3,
				"22:0", "5:0", 25, "+911234567", ff.getMetaDataForObj(saved).getGuid());
		AppSettings.setCity("Pune");
		AppSettings.setServiceProvider("Cabco");
		ServiceController<GPSService> service = openMeter();
		// The trip starts from a booking, as My activity's start button does.
		Result accepted = new Result();
		ServiceApi.acceptBooking(booking(), accepted);
		// Making the accepted booking current is what causes the first trip to be saved with that
		// booking.
		AppSettings.currentBooking = (Booking) accepted.get();

		// The first accurate fix makes the meter ready for hire.
		drive(0);
		assertTrue(screen.findViewById(R.id.startTripBtn).isEnabled());
		startButton();
		drive(0);
		drive(0.016);
		drive(0.016);
		assertEquals("3.5", text(R.id.distance));
		assertEquals("40.0", text(R.id.fare));
		assertEquals("36", text(R.id.speed));
		assertEquals(screen.getString(R.string.kph), text(R.id.speedUnit));

		prompt(R.id.pauseBtn);
		// This leg is driven while paused and is not counted.
		drive(0.016);
		assertEquals("3.5", text(R.id.distance));
		prompt(R.id.resumeBtn);
		drive(0.016);
		// After resume only the new leg is added, so three counted legs give 5.3 km and a fare of
		// 25 + 3.3 × 10 = 58.
		assertEquals("5.3", text(R.id.distance));
		assertEquals("58.0", text(R.id.fare));

		stop();
		await(() -> server("GET", "/ff/resources/Trip").contains("\"fare\":58.0"));
		assertTrue(server("GET", "/ff/resources/Trip").contains("\"name\":\"booking\""));
		// Pressing start after the stop settles the trip. That counts as exactly one AppRater
		// launch.
		startButton();
		assertEquals(1L, AppRater.getPreferences(app).getLong("launch_count", 0));

		// Offline, the next trip is queued and reaches the backend once the network is back.
		startButton();
		drive(0.016);
		// A short retry interval lets the queued save go out soon after the simulated outage ends.
		ff.getOfflineQueueManager().setOfflineSleepTime(100);
		ff.setSimulatingOffline(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Broadcasting a connectivity change with no active network makes the screen show its
		// network status text.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.networkStatusText).getVisibility());
		stop();
		await(() -> !ff.getQueuedOperations().isEmpty());
		// While the save is still queued, the backend holds only the first trip.
		assertEquals(1, trips());
		ff.setSimulatingOffline(false);
		await(() -> trips() == 2);
		// The street hail after the booked trip is saved without the booking.
		assertEquals(1, server("GET", "/ff/resources/Trip").split("\"name\":\"booking\"").length - 1);
		service.destroy();
	}

	@Test
	@Config(shadows = PuneGeocoder.class)
	public void flatRateTripOnANewAccountIsSavedWithTheSystemTariff() throws Exception {
		signUp("flat@example.com", "pw");
		ServiceController<GPSService> service = openMeter();
		drive(0);
		// A new driver's city has no tariffs: the meter offers the flat rate, and tapping the total asks its amount.
		Spinner tariffs = (Spinner) screen.findViewById(R.id.service_spinner);
		await(() -> tariffs.getCount() == 1);
		// With no tariff for the city, the spinner holds only the flat-rate entry.
		assertEquals(screen.getString(R.string.flat_rate), tariffs.getSelectedItem());
		screen.findViewById(R.id.total_fare_container).performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.extrasPopupText)).setText("250");
		amount.findViewById(R.id.extrasPopupOkBtn).performClick();
		startButton();

		drive(0.016);
		// A flat-rate trip shows "-/-" in place of a speed unit.
		assertEquals("-/-", text(R.id.speedUnit));
		stop();
		await(() -> server("GET", "/ff/resources/Trip").contains("/Tariff/system_flat_rate_tariff"));
		assertTrue(server("GET", "/ff/resources/Trip").contains("\"totalFare\":250.0"));
		service.destroy();
	}

	@Test
	public void theOpenMeterAsksForHighAccuracyFixes() throws Exception {
		signUp("gps@example.com", "pw");
		ServiceController<GPSService> service = openMeter();
		// The tracker's request and the location service's active one.
		assertEquals(2, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		service.destroy();
	}

	@Test
	public void theWaitTimerEndsWithTheService() throws Exception {
		signUp("wait@example.com", "pw");
		AppSettings.getDatabase(app).insertCityAndFare("Pune", "pune", "Km", "Rs", "Cabco", 2, 25, 10, 60, 3, "22:0", "5:0", 25, "", "cabco");
		AppSettings.setCity("Pune");
		AppSettings.setServiceProvider("Cabco");
		ServiceController<GPSService> service = openMeter();
		drive(0);
		startButton();
		await(() -> service.get().getWaitSeconds() > 0);
		service.destroy();
		// The count is read after destroy. Neither another second on the main looper nor 1.5 s of
		// real time may move it, so the timer stopped on both.
		long waited = service.get().getWaitSeconds();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Thread.sleep(1500);
		assertEquals(waited, service.get().getWaitSeconds());
	}

	/** Binds a created GPS service and opens the meter screen on it. */
	private ServiceController<GPSService> openMeter() {
		// The GPS provider has to be enabled before the screen opens so the meter can receive
		// fixes from it.
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class).create();
		// Robolectric does not bind services on its own, so the activity's bind is answered with
		// this created service's binder. The screen and the test then share one instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.get().onBind(null));
		// The company name is set before the activity is built, so the screen has it at start-up.
		AppSettings.putString("company_name", "Cabco");
		screen = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}
}
