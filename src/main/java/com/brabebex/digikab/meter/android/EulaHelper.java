package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * This is used to check EULA acceptance and display it if needed.
 */
public class EulaHelper {
    /**
     * Shared by all methods and loaded lazily on the first call that has an Activity.
     */
    private static SharedPreferences eulaPreferences = null;

    /**
	 * Checks to see if the EULA has been accepted and displays the EULA screen if needed.
	 * @return true if EULA has been accepted already, false otherwise
	 */
	public static boolean checkEula(Activity context) {
        if (eulaPreferences == null)
            eulaPreferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);

        boolean rc = true;

		// check shared preferences
        if (!eulaPreferences.getBoolean("eula.accepted", false)) {
            if (!context.isFinishing()) {
                // Show the EULA
                Intent eula = new Intent(context, TermsActivity.class);
                // The result comes back to this activity's onActivityResult with request code 4.
                context.startActivityForResult(eula, 4);
                rc = false;
            }
        }

        return rc;
	}

    /**
     * Same as checkEula, but acceptance is stored per user under the user name as the key, not
     * under "eula.accepted".
     */
    public static boolean checkEulaWithCredentials(String userName, String password, Activity context, String intentFrom) {
        if (eulaPreferences == null)
            eulaPreferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);

        boolean rc = true;

        // check shared preferences
        if (!eulaPreferences.getBoolean(userName, false)) {
            if (!context.isFinishing()) {
                // Show the EULA
                Intent eula = new Intent(context, TermsActivity.class);

                // The credentials travel to the terms screen as intent extras.
                eula.putExtra("userName", userName);
                eula.putExtra("password", password);

                context.startActivityForResult(eula, 4);
                rc = false;
            }
        }

        return rc;
    }

    /**
	 * Marks the EULA as accepted in shared preferences.
	 */
	public static void acceptEula(Activity context) {
        if (eulaPreferences == null)
            eulaPreferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);

        eulaPreferences.edit().putBoolean("eula.accepted", true).commit();
	}

    /**
     * Mark EULA as accepted.  Save value in shared preferences.
     */
    public static void markAccepted(String key) {
        eulaPreferences.edit().putBoolean(key, true).commit();
    }

	/**
	 * Mark EULA as accepted.  Save value in shared preferences.
     * @param context Current activity context
	 */
	public static void markAcceptedFor(String userName, Activity context) {
        if (eulaPreferences == null)
            eulaPreferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);

		// The per-user flag goes into the same "eula" preferences file as the global flag.
		markAccepted(userName);
	}
}
