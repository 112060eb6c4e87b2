/*
 * Handles incoming cloud messages on a worker thread after GcmBroadcastReceiver starts it
 * wakefully. onHandleIntent sorts messages by type. For regular received messages it dispatches on
 * the "action" extra: it shows an update notification, starts GPSService, or builds a pick-up or
 * custom-message bundle that is both broadcast and attached to a notification. Messages with no
 * action show their decoded alert text. Notifications go through showNotification or
 * showUpdateNotification, which post, vibrate and play the default sound. The wake lock is
 * released at the end of every onHandleIntent call, whichever branch ran.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brabebex.digikab.meter.android.DigikabAlert;
import com.brabebex.digikab.meter.android.MainActivity;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationClient;

import java.net.URLDecoder;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    private static final String logTag = GcmIntentService.class
	    .getSimpleName();
    /**
     * Read by onConnected to fetch the last known location.
     */
    private LocationClient locationClient;

    public GcmIntentService() {
	super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	Log.d(logTag, "onHandleIntent() intent.getAction() = "
		+ intent.getAction());
	Bundle extras = intent.getExtras();
	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	// The returned type string is compared against the literal types below.
	String messageType = gcm.getMessageType(intent);

	// Null and empty extras both skip all handling but still fall through to the wake-lock release
	// at the end.
	if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
						   // Bundle
	    /**
	     * Filter messages based on message type. Ignore any message types
	     * that are not recognized.
	     */
	    if ("send_error".equals(messageType)) {
		showMessageNotification("Send error: " + extras.toString());
	    } else if ("deleted_messages".equals(messageType)) {
		showMessageNotification("Deleted messages on server: "
			+ extras.toString());
		// If it's a regular GCM message, do some work.
	    } else if ("gcm".equals(messageType)) {
		// Registration intents get no handling beyond the completion logs below.
		if (intent.getAction().equals(
			"com.google.android.c2dm.intent.REGISTRATION")) {
		} else if (intent.getAction().equals(
			"com.google.android.c2dm.intent.RECEIVE")) {
		    Log.d(logTag, extras.toString());
		    // Any exception while parsing, decoding or dispatching is caught and printed, so the
		    // wake lock is still released below. For example, a missing alert or url makes
		    // URLDecoder.decode throw, and a missing version makes parseInt throw.
		    try {
			if (null != extras) {
			    String action = extras.getString("action");

			    Intent targetIntent = new Intent(this,
				    DigikabAlert.class);
			    // The activity is launched from a notification, outside any existing activity, so
			    // it opens in a new task.
			    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    if (targetIntent.getExtras() != null) {
				targetIntent.getExtras().clear(); // clear
				// intent
				// extras
			    }
			    if (null != action) {
				if (action.equals("com.brabebex.ACTION_PUSH_UPDATE_AVAILABLE")) {
				    Log.d(logTag,
					    "parseIntentData() ACTION_PUSH_UPDATE_AVAILABLE");
				    // Alert and url arrive URL-encoded and the version as decimal text; "12", for
				    // example, becomes the int 12 before being stored.
				    showUpdateNotification(URLDecoder
					    .decode(extras.getString("alert"),
						    "UTF-8"), URLDecoder
					    .decode(extras.getString("url"),
						    "UTF-8"), Integer
					    .parseInt(extras
						    .getString("version")));
				} else if (action
					.equals("com.brabebex.ACTION_PUSH_LOCATION")) {
				    Log.d(logTag,
					    "parseIntentData() ACTION_PUSH_LOCATION");
				    Intent locationIntent = new Intent(this,
					    GPSService.class);
				    startService(locationIntent);
				} else if (action
					.equals("com.brabebex.ACTION_PUSH_PICKUP")) {
				    // Pick-up fields are copied one by one into a fresh bundle, so only these keys
				    // and the action reach the activity and the broadcast. A missing key is stored
				    // as null.
				    Bundle bundle = new Bundle();
				    bundle.putString("action", action);
				    bundle.putString("fromAdd",
					    extras.getString("fromAdd"));
				    bundle.putString("toAdd",
					    extras.getString("toAdd"));
				    bundle.putString("phone",
					    extras.getString("phone"));
				    bundle.putString("name",
					    extras.getString("name"));
				    bundle.putString("email",
					    extras.getString("email"));
				    bundle.putString("bookingId",
					    extras.getString("bookingId"));
				    targetIntent.putExtras(bundle);

				    // now reply back with a broadcast
				    Intent broadcastIntent = new Intent(
					    "com.brabebex.sos.SOS_PUSH_NOTIFICATION");
				    broadcastIntent.putExtras(bundle);
				    // Listeners registered for this action get the same bundle as the
				    // notification's target activity.
				    sendBroadcast(broadcastIntent); // broadcast
								    // notification

				    // show notification
				    showNotification("Pick-up", targetIntent);
				} else if (action
					.equals("com.brabebex.ACTION_PUSH_CUSTOM")) {
				    Bundle bundle = new Bundle();
				    bundle.putString("action", action);
				    bundle.putString("msg",
					    extras.getString("msg"));
				    targetIntent.putExtras(bundle);

				    // show notification
				    showNotification("New message",
					    targetIntent);

				    // now reply back with a broadcast
				    Intent broadcastIntent = new Intent(
					    "com.brabebex.sos.SOS_PUSH_NOTIFICATION");
				    broadcastIntent.putExtras(bundle);
				    sendBroadcast(broadcastIntent); // broadcast
								    // notification
				}
			    } else {
				// no action: show the decoded alert text
				String msg = Uri.decode(URLDecoder.decode(
					extras.getString("alert"), "UTF-8"));
				showMessageNotification(msg);
			    }
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		Log.i(logTag, "Completed work @ " + SystemClock.elapsedRealtime());
		Log.i(logTag, "Received: " + extras.toString());
	    }
	}

	// Release the wake lock provided by the WakefulBroadcastReceiver.
	GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Callback for notifications
     * 
     * @param msg
     */
    private void showNotification(String msg, Intent intent) {
	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras
	// with the newest target's, so tapping any shown notification opens the latest content.
	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		intent, PendingIntent.FLAG_UPDATE_CURRENT);

	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		this).setSmallIcon(R.drawable.ic_stat_icon)
		.setTicker("Digikab Notification")
		.setContentTitle("Digikab Notification")
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)) // supports
									      // multi-line
									      // notification
		.setContentText(msg);

	mBuilder.setContentIntent(contentIntent);
	// The fixed id 1 makes each new message replace the previous one instead of stacking.
	mNotificationManager.cancel(1); // clear stacked notification
	mNotificationManager.notify(1, mBuilder.build());

	// vibrate
	AppUtils.vibrate(this, -1);

	// Sound failures are only logged, so the notification already posted and the vibration stay in
	// effect.
	try {
	    // Play notification
	    Ringtone nfxRingtone = RingtoneManager.getRingtone(this,
		    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    nfxRingtone.play();
	} catch (Exception e) {
	    Log.d(logTag, "sendNotification() Notification Ringtone e = " + e);
	}
    }

    private void showMessageNotification(String msg) {
	showNotification(msg, new Intent(this, MainActivity.class));
    }

    private void showUpdateNotification(String msg, String url, int versionCode) {
	// With no url nothing is saved or shown, because the notification's only action is opening
	// that url.
	if (url == null || url.length() == 0) {
	    Log.d(logTag, "showAPKUpdateNotification() url is empty or null");
	    return;
	} else {
	    Log.d(logTag, "showAPKUpdateNotification() message = " + msg);
	    Log.d(logTag, "showAPKUpdateNotification() url = " + url);
	    Log.d(logTag, "showAPKUpdateNotification() version = " + versionCode);
	}
	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	// save to preference
	SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);
	// commit writes synchronously, so the stored url and version code can be read as soon as this
	// method continues.
	SharedPreferences.Editor editor = sharedPref.edit();
	editor.putString("update_url", url);
	editor.putInt("update_version_code", versionCode);
	editor.commit();

	// build notification
	Intent viewIntent = buildViewIntent(url);
	// The PendingIntent that opens the update URL when the user selects
	// the notification
	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
		viewIntent, 0);

	Notification notification = new NotificationCompat.Builder(this)
		.setContentIntent(pendingIntent)
		.setTicker(getString(R.string.main_app_name) + ": Update available")
		.setWhen(System.currentTimeMillis())
		.setContentTitle(
			getString(R.string.main_app_name) + ": Update available")
		.setContentText(msg).setSmallIcon(R.drawable.ic_stat_icon)
		.build();

	// AUTO_CANCEL removes the notification when tapped, and INSISTENT repeats its sound until the
	// user responds. Id 100 keeps it apart from message notifications at id 1.
	notification.flags = Notification.FLAG_AUTO_CANCEL
		| Notification.FLAG_INSISTENT;
	mNotificationManager.notify(100, notification);

	// vibrate
	AppUtils.vibrate(this, -1);
	try {
	    // Play notification
	    Ringtone nfxRingtone = RingtoneManager.getRingtone(this,
		    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    nfxRingtone.play();
	} catch (Exception e) {
	    Log.d(logTag,
		    "showAPKUpdateNotification() Notification Ringtone e = " + e);
	}
    }

    /**
     * Returns a view intent for the url, or null for an empty string; showUpdateNotification has
     * already rejected empty and null urls before calling.
     */
    private Intent buildViewIntent(String url) {
	Intent intent = null;
	if (url.length() > 0) {
	    Log.d(logTag, "url = " + url + "\nuri = " + Uri.parse(url));
	    intent = new Intent(Intent.ACTION_VIEW);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setData(Uri.parse(url));
	}
	return intent;
    }

    @Override
    public void onConnected(Bundle bundle) {
	Log.d(logTag, "Locationclient: onConnected()");
	// No location may be cached yet, in which case nothing is sent to the server.
	Location location = locationClient.getLastLocation();
	if (location == null) {
	    Log.wtf(logTag, "Rare case: lastLocation is null.");
	    return;
	}
	double longitude = location.getLongitude();
	double latitude = location.getLatitude();

	// Longitude is passed before latitude, matching the order updateLocation takes.
	ServiceApi.updateLocation(longitude, latitude);
    }

    @Override
    public void onDisconnected() {
	Log.d(logTag, "Locationclient: onDisconnected()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
	Log.d(logTag, "Locationclient: onConnectionFailed(): "
		+ connectionResult.toString());
    }
}
