/*
 * Checks whether Google Play services is usable and, if not, shows the library's error dialog
 * wrapped in an ErrorDialogFragment. The status code is stored in a static field by the check and
 * read back by showErrorDialog, so the dialog matches the latest check. Status 0 counts as
 * available. 7995 is passed as the request code for the dialog's resolution. When the library
 * offers no dialog for the status, nothing is shown, yet false is still returned.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesChecker {
	private static final String TAG = PlayServicesChecker.class.getSimpleName();
	private static int playServicesStatus = -1;
	private static final PlayServicesChecker INSTANCE = new PlayServicesChecker();

	private PlayServicesChecker() {}

	private static boolean isPlayServicesAvailable(Context context) {
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (playServicesStatus == 0) {
			Log.d(PlayServicesChecker.TAG, "Google Play services is available.");
			return true;
		}

		return false;
	}

	public static boolean checkPlayServices(FragmentActivity activity) {
		if (!isPlayServicesAvailable(activity)) {
			showErrorDialog(activity);
			return false;
		}

		return true;
	}

	private static void showErrorDialog(FragmentActivity activity) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, activity, 7995);

		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(activity.getSupportFragmentManager(), "Location Updates");
		}
	}
}
