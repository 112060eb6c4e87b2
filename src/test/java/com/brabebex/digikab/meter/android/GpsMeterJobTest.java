/*
 * Drives the driver's meter through MainActivity with a GPS service bound by the UiJobs helpers.
 * Each test enables the GPS provider, obtains the service with gpsService() and builds
 * MainActivity, then waits until the meter fragment holds the service. After that, fixInPune gives
 * a location fix and returns the start button, whose presses move service.mode through hired,
 * paused, stopped and for hire by way of the trip prompt. enter() and idle() fill and confirm the
 * latest popup and run the main-thread work it posts.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A driver with a tariff gets a GPS fix, starts a trip, pauses, resumes, stops and settles it
 * through the meter's prompts, and edits the extras and the flat rate; a booking starts its trip on
 * a meter screen made anew, the last run's tariff comes back, and a receipt that fails to send
 * keeps its prompt open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PuneGeocoder.class)
public class GpsMeterJobTest extends UiJobs {

	@Test
	public void tripThroughPromptsAndPopups() throws Exception {
		puneTariff();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is turned on before the service starts, so the meter finds a working
		// source of fixes.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSService service = gpsService();
		// The startup_screen extra asks MainActivity to open on the driver's meter.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("startup_screen", "driver")).setup().visible();
		MainActivity main = screen.get();
		GPSMeterFragment meter = (GPSMeterFragment) main.getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag);
		// The meter only gets its service once binding completes on the looper, so nothing before
		// this may touch meter.gpsService.
		await(() -> meter.gpsService != null);

		// A GPS fix in Pune lets the trip start; the spinner offers the city's tariff and the flat rate.
		Button start = fixInPune(main);
		Spinner tariffs = (Spinner) main.findViewById(R.id.service_spinner);
		await(() -> tariffs.getAdapter() != null);
		// Two entries: the city's single tariff followed by the flat rate.
		assertEquals(2, tariffs.getAdapter().getCount());
		assertEquals("City Cabs", tariffs.getSelectedItem());
		start.performClick();
		assertEquals("mode_hired", service.mode);

		// Start again asks stop or pause, with the receipt form and the upgrade banner.
		start.performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The stop-or-pause prompt shows the upgrade banner.
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.upgrade_btn).getVisibility());
		prompt.findViewById(R.id.pauseBtn).performClick();
		// The pause is handled through work posted to the main thread, so the mode is read only
		// after idling.
		idle();
		assertEquals("mode_paused", service.mode);
		start.performClick();
		prompt = ShadowDialog.getLatestDialog();
		// While paused the prompt hides Pause and offers Resume.
		assertEquals(View.GONE, prompt.findViewById(R.id.pauseBtn).getVisibility());
		prompt.findViewById(R.id.resumeBtn).performClick();
		idle();
		assertEquals("mode_hired", service.mode);
		start.performClick();
		prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.stopBtn).performClick();
		// Stop changes the mode at once, and the prompt flips to its second child, the receipt
		// form, with sending enabled.
		assertEquals("mode_stopped", service.mode);
		assertEquals(1, ((ViewFlipper) prompt.findViewById(R.id.trip_dialog_switcher)).getDisplayedChild());
		assertTrue(prompt.findViewById(R.id.send_receipt).isEnabled());
		prompt.findViewById(R.id.cancelBtn).performClick();
		idle();
		start.performClick();
		// After a stop and cancel, the next press puts the meter back for hire rather than
		// starting a new hire.
		assertEquals("mode_for_hire", service.mode);

		// Tapping extras and the total edits them.
		main.findViewById(R.id.extras_container).performClick();
		// A lone "." is not accepted: the popup stays open for another entry.
		enter(".");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		enter("20");
		// The entry is read as a number, so "20" is shown as "20.0".
		assertEquals("20.0", ((TextView) main.findViewById(R.id.extras)).getText().toString());
		main.findViewById(R.id.total_fare_container).performClick();
		enter("150");
		// Setting the total replaces the service's tariff with the flat-rate tariff whose base
		// fare is the amount entered.
		assertEquals("system_flat_rate_tariff", service.getTariff().getServerId());
		assertEquals(150.0, service.getTariff().getMinFare(), 0.001);

		// Opening another screen of the app leaves the GPS service as it is.
		shadowOf(app).clearStartedServices();
		shadowOf(main).clickMenuItem(R.id.menu_myactivity);
		assertEquals(MyActivity.class.getName(), next(main).getComponent().getClassName());
		screen.pause().stop();
		Intent restart = shadowOf(app).getNextStartedService();
		// Leaving for another screen must not restart the GPS service in passive mode; starting no
		// service at all also passes.
		assertTrue(restart == null || !restart.hasExtra("restartGPSServicePassive"));
	}

	@Test
	public void bookingStartsItsTripOnceTheServiceIsBound() throws Exception {
		puneTariff();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSService service = gpsService();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup().visible();
		fixInPune(first.get());
		// The first screen is destroyed after its fix, so the next screen starts without one held
		// on screen.
		first.pause().stop().destroy();

		// My activity's start button reaches a meter screen made anew, before its service is bound.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start();
		// The auto-start extra comes by newIntent, the way a running screen receives it.
		screen.newIntent(new Intent(app, MainActivity.class).putExtra("com.brabebex.ACTION_AUTO_START_TRIP", true));
		screen.resume().visible();
		idle();
		// The trip must still start once the service binds after resume.
		assertEquals("mode_hired", service.mode);
	}

	@Test
	public void receiptThatFailsToSendStaysOnThePrompt() throws Exception {
		// Receipts need a signed-in account on the replacement backend.
		signUp("ivy@cab.example", "secret1");
		puneTariff();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gpsService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("startup_screen", "driver")).setup().visible().get();
		Button start = fixInPune(main);
		// A flat fare, on the tariff the server keeps for it.
		main.findViewById(R.id.total_fare_container).performClick();
		enter("150");
		start.performClick();
		// A minute of clock time passes on the main looper while the trip runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Pressing start during a hire opens the stop-or-pause prompt.
		fixInPune(main).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.stopBtn).performClick();
		// Stopping saves the finished trip in AppSettings.pendingTrip, which sending a receipt
		// needs.
		await(() -> AppSettings.pendingTrip != null);
		((EditText) prompt.findViewById(R.id.customerName)).setText("Rita");
		((EditText) prompt.findViewById(R.id.customerEmail)).setText("rita@mail.example");
		// The server can't be reached.
		TestApplication.backend.stop();
		prompt.findViewById(R.id.send_receipt).performClick();
		TextView message = (TextView) prompt.findViewById(R.id.alert_msg);
		// The prompt's message turns to the app's default server error once the send fails.
		await(() -> message.getText().toString().equals(app.getString(R.string.default_server_error_msg)));
		assertTrue(prompt.isShowing());
	}

	@Test
	public void tariffChosenInTheLastRunIsRestored() throws Exception {
		// The last run left Pune and City Cabs in the settings.
		AppSettings.database.insertCityAndFare("Pune", "pune", "Km", "Rs", "City Cabs", 2, 25, 10, 60, 3, "22:0", "5:0", 25, "+911234567", "tariff-1");
		AppSettings.setCity("Pune");
		AppSettings.putString("service_provider", "City Cabs");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSService service = gpsService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("startup_screen", "driver")).setup().visible().get();
		GPSMeterFragment meter = (GPSMeterFragment) main.getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag);
		await(() -> meter.gpsService != null);
		// Binding alone must load the tariff saved by the last run, without any pick in the
		// spinner.
		assertNotNull(service.getTariff());
		assertEquals("City Cabs", service.getTariff().getName());
	}

	private static void idle() {
		// Runs only tasks already due; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types into the latest popup and confirms it, then runs what the confirm posted so the screen
	 * shows the result.
	 */
	private static void enter(String value) {
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.extrasPopupText)).setText(value);
		popup.findViewById(R.id.extrasPopupOkBtn).performClick();
		idle();
	}
}
