package com.brabebex.digikab.meter.android;

import android.compat.Compatibility;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host fix: a device lets an app that targets SDK 22 use LocationManager's GpsStatus calls; Robolectric refuses
 * them whatever the target. Both shadows are registered for every test in robolectric.properties.
 */
public class TargetSdkHost {

	static boolean gpsStatusAllowed() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.R;
	}

	@Implements(value = Compatibility.class, isInAndroidSdk = false)
	public static class TargetSdkCompatibility extends ShadowCompatibility {
		@Implementation
		protected static boolean isChangeEnabled(long changeId) {
			if (changeId == LocationManager.BLOCK_GPS_STATUS_USAGE) {
				return !gpsStatusAllowed();
			}
			return ShadowCompatibility.isChangeEnabled(changeId);
		}
	}

	@Implements(LocationManager.class)
	public static class TargetSdkLocationManager extends ShadowLocationManager {
		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return gpsStatusAllowed() || super.addGpsStatusListener(listener);
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			if (!gpsStatusAllowed()) {
				super.removeGpsStatusListener(listener);
			}
		}
	}
}
