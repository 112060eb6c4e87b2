/*
 * Robolectric shadows that make the host act like a device for this app. The first two let an app
 * whose target SDK is R or lower use GpsStatus listeners. The Compatibility shadow reports the
 * blocking change as off for such apps, and the LocationManager shadow accepts add and remove
 * calls without going to Robolectric's own checks. The receiver shadow swallows only the
 * duplicate-finish error that overlapping ordered broadcasts can raise.
 */
package com.brabebex.digikab.meter.android;

import android.compat.Compatibility;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fixes to the host, registered for every test in robolectric.properties: a device lets an app that targets SDK 22
 * use LocationManager's GpsStatus calls, which Robolectric refuses whatever the target; and a device delivers ordered
 * broadcasts sent at once from two threads one after the other, where Robolectric can finish one of them twice.
 */
public class HostShadows {

	static boolean gpsStatusAllowed() {
		// Build.VERSION_CODES.R is the last target SDK allowed here, so an app targeting 22 passes
		// and one targeting 31 does not.
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.R;
	}

	@Implements(value = Compatibility.class, isInAndroidSdk = false)
	public static class TargetSdkCompatibility extends ShadowCompatibility {
		@Implementation
		protected static boolean isChangeEnabled(long changeId) {
			// The blocking change is reported as enabled only when the app's target SDK is above
			// R.
			if (changeId == LocationManager.BLOCK_GPS_STATUS_USAGE) {
				return !gpsStatusAllowed();
			}
			// Every other change id keeps Robolectric's usual answer.
			return ShadowCompatibility.isChangeEnabled(changeId);
		}
	}

	@Implements(LocationManager.class)
	public static class TargetSdkLocationManager extends ShadowLocationManager {
		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// When allowed, this returns true without calling the base shadow, so the listener is
			// never registered with it.
			return gpsStatusAllowed() || super.addGpsStatusListener(listener);
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			// The remove call mirrors the add: it only reaches the base shadow when the add did.
			if (!gpsStatusAllowed()) {
				super.removeGpsStatusListener(listener);
			}
		}
	}

	@Implements(BroadcastReceiver.class)
	public static class SerialBroadcastReceiver extends ShadowBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			try {
				super.onReceive(context, intent, abort);
			} catch (IllegalStateException e) {
				// Only the "Broadcast already finished" error is swallowed; any other
				// IllegalStateException still propagates and fails the test.
				if (!"Broadcast already finished".equals(e.getMessage())) {
					throw e;
				}
			}
		}
	}
}
