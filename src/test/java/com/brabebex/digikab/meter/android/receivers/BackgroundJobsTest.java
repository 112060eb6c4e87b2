/*
 * Starts the background pieces as the system would, reading started services and sent broadcasts
 * from Robolectric's shadow application and scheduled alarms from the shadow alarm manager. The
 * helpers work on those shadow queues. nextService pops the next service start and checks its
 * class. broadcast sends an intent and idles the main looper so the receivers run. lastBroadcast
 * scans every sent intent for the latest one with a given action. The tests cover the service
 * start from MainActivity and its alarm chain, boot, the network broadcasts that set and cancel
 * the heartbeat alarm, and the battery rebroadcast.
 */
package com.brabebex.digikab.meter.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.brabebex.digikab.meter.android.MainActivity;
import com.brabebex.digikab.meter.android.service.GPSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background jobs as the system starts them: the foreground service with its 5-minute alarm,
 * the start on boot, and the network and battery receivers' broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * Robolectric gives each test a fresh application, so the queues read here hold only what the
	 * current test caused.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fails when no service start is queued, or when the next one is for another class; each call
	 * consumes one start from the queue.
	 */
	private Intent nextService(Class<?> type) {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run on the main looper, so idling it delivers the broadcast before the caller
		// checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the last match, so the most recent broadcast with the action wins; returns null when
	 * none was sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}

	@Test
	public void foregroundServiceAndItsAlarmRestartIt() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent start = null;
		// MainActivity may start other services too, so the loop drains the whole queue and keeps
		// the last GPSService start.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (GPSService.class.getName().equals(i.getComponent().getClassName())) start = i;
		}
		assertNotNull("MainActivity starts the service", start);

		// The service is built from MainActivity's own start intent; startCommand passes flags 0
		// and start id 1.
		ServiceController<GPSService> controller = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
		GPSService service = controller.get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(lastBroadcast("com.google.android.intent.action.GTALK_HEARTBEAT") != null);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// 300000 ms is the five-minute repeat interval.
		assertEquals(300000L, alarm.getIntervalMs());

		// The alarm fires: AlarmReceiver -> AlarmIntentService -> GPSService.
		alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		shadowOf(Looper.getMainLooper()).idle();
		Intent wakeful = nextService(AlarmIntentService.class);
		// handleIntent runs the intent service's work on the test thread, and that work must start
		// GPSService again.
		Robolectric.buildIntentService(AlarmIntentService.class, wakeful).create().handleIntent();
		nextService(GPSService.class);
		controller.destroy();
		// Destroying the service leaves no alarm scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void bootStartsTheService() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		nextService(GPSService.class);
		// An unrelated system broadcast starts no service.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void networkChangesAreRebroadcastAndDriveTheHeartbeatAlarm() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network is set as active before the connect broadcast is sent.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		broadcast(new Intent("android.intent.action.GTALK_CONNECTED"));
		assertNotNull(lastBroadcast("com.brabebex.NETWORK_STATE_CHANGE"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(300000L, alarm.getIntervalMs());
		// The alarm targets the Alarm receiver, whose onReceive is called directly next.
		assertEquals(new ComponentName(app, Alarm.class), shadowOf(alarm.operation).getSavedIntent().getComponent());

		// The alarm sends the heartbeat.
		shadowOf(app).clearBroadcastIntents();
		new Alarm().onReceive(app, new Intent());
		assertNotNull(lastBroadcast("com.google.android.intent.action.GTALK_HEARTBEAT"));

		broadcast(new Intent("android.intent.action.GTALK_DISCONNECTED"));
		// The disconnect broadcast cancels the heartbeat alarm.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void batteryChangesAreRebroadcastAsPercent() {
		// Level 45 on scale 50 gives 45 × 100 / 50 = 90 percent in the rebroadcast, which also
		// passes on the plug type and the original action.
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Intent out = lastBroadcast("com.brabebex.ACTION_BATTERY_CHANGED");
		assertEquals(90, out.getIntExtra("percent", -1));
		assertEquals(BatteryManager.BATTERY_PLUGGED_AC, out.getIntExtra("plugged", -1));
		assertEquals(Intent.ACTION_POWER_CONNECTED, out.getStringExtra("action"));
	}
}
