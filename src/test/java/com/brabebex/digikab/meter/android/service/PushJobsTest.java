/*
 * Delivers push messages as the platform would, and checks what GcmIntentService does with each
 * action against the test backend. push() broadcasts the receive intent, confirms that the
 * receiver started GcmIntentService, and runs that service by hand on the started intent. The
 * tests then inspect the effects: notifications through notification(), broadcasts through
 * lastBroadcast(), saved preferences, server state, and the DigikabAlert activity a notification
 * opens. Message values are sent URL-encoded, and the asserts check where they come back decoded.
 */
package com.brabebex.digikab.meter.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.DigikabAlert;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.receivers.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Push messages as the push service delivers them, an intent to GcmBroadcastReceiver, handled by
 * GcmIntentService against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends BackendJobs {

	/** Delivers one push message and runs the service the receiver starts. */
	private void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services but does not run them, so the service is built from
		// the recorded intent and its handleIntent is called directly.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}

	/**
	 * Reads the notification posted under this id from the shadow NotificationManager. The result
	 * is null if none was posted.
	 */
	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * Keeps overwriting the match, so the latest broadcast with this action wins. The result is
	 * null if none was sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}

	/**
	 * Searches the view tree depth-first for the first Button whose text matches exactly. Returns
	 * null if no button matches.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void updateAvailableNotifiesAndSavesTheUrl() {
		push("action", "com.brabebex.ACTION_PUSH_UPDATE_AVAILABLE", "alert", "Version%207%20is%20out",
				"url", "https%3A%2F%2Fupdates.example%2Fmeter.apk", "version", "7");
		// The update notice is posted under id 100, and its text comes back decoded.
		Notification n = notification(100);
		assertEquals("Version 7 is out", shadowOf(n).getContentText().toString());
		// The URL is saved decoded, and the version string is saved as an int.
		assertEquals("https://updates.example/meter.apk", PreferenceManager.getDefaultSharedPreferences(app).getString("update_url", null));
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("update_version_code", 0));
	}

	@Test
	public void locationRequestStartsTheServiceWhichSendsTheLocation() throws Exception {
		signUp("loc@example.com", "pw");
		// The main screen's start-up authentication opens the session the location is sent under.
		ServiceApi.authenticateUser(app, true, false);
		assertTrue(authResult(2));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix below comes from the network provider, so that provider must be enabled for it
		// to be delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		push("action", "com.brabebex.ACTION_PUSH_LOCATION");
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(GPSService.class.getName(), start.getComponent().getClassName());
		// Start flags 0 and start id 1. The service is created from the intent that the push
		// handling started.
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(18.52);
		fix.setLongitude(73.85);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The user's record on the server holds the fix's longitude once the location has been
		// sent.
		await(() -> server("GET", "/ff/resources/FFUser/(userName eq 'loc@example.com')").contains("73.85"));
		service.destroy();
	}

	@Test
	public void pickupIsAlertedAndAcceptedThroughTheBackend() throws Exception {
		signUp("pick@example.com", "pw");
		String id = booking();

		push("action", "com.brabebex.ACTION_PUSH_PICKUP", "fromAdd", "Station%20Road", "toAdd", "Airport",
				"phone", "555-0101", "name", "Ola", "email", "ola%40example.com", "bookingId", id);
		// The broadcast carries the booking id unchanged, and the pickup notification sits under
		// id 1.
		assertEquals(id, lastBroadcast("com.brabebex.sos.SOS_PUSH_NOTIFICATION").getStringExtra("bookingId"));
		Intent alertIntent = shadowOf(notification(1).contentIntent).getSavedIntent();
		assertEquals(DigikabAlert.class.getName(), alertIntent.getComponent().getClassName());

		DigikabAlert alert = Robolectric.buildActivity(DigikabAlert.class, alertIntent).setup().visible().get();
		assertEquals("Station Road", ((TextView) alert.findViewById(R.id.alertFromAddress)).getText().toString());
		assertEquals("ola@example.com", ((TextView) alert.findViewById(R.id.customerEmail)).getText().toString());
		// Accepting moves the alert's flipper to its second child and sets a user on the booking
		// on the server.
		button(alert.findViewById(R.id.alertPickupMode), alert.getString(R.string.accept)).performClick();
		ViewFlipper flipper = (ViewFlipper) alert.findViewById(R.id.alertPickupMode);
		await(() -> flipper.getDisplayedChild() == 1);
		assertTrue(server("GET", "/ff/resources/Booking/" + id).contains("/ff/resources/FFUser/"));

		// Rejecting a pickup closes the alert.
		DigikabAlert second = Robolectric.buildActivity(DigikabAlert.class, alertIntent).setup().visible().get();
		button(second.findViewById(R.id.alertPickupMode), "Reject").performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void customMessageIsNotifiedAndShown() {
		push("action", "com.brabebex.ACTION_PUSH_CUSTOM", "msg", "Shift%20starts%20at%206");
		// The broadcast keeps the message encoded, while the alert below shows it decoded.
		assertEquals("Shift%20starts%20at%206", lastBroadcast("com.brabebex.sos.SOS_PUSH_NOTIFICATION").getStringExtra("msg"));
		Intent alertIntent = shadowOf(notification(1).contentIntent).getSavedIntent();
		DigikabAlert alert = Robolectric.buildActivity(DigikabAlert.class, alertIntent).setup().visible().get();
		assertEquals(View.VISIBLE, alert.findViewById(R.id.alertCustomMode).getVisibility());
		assertEquals("Shift starts at 6", ((TextView) alert.findViewById(R.id.alertMsg)).getText().toString());
	}
}
