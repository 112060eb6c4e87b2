/*
 * Reads the "startup_screen" preference, defaulting to the first entry of the statupScreensValues
 * array, passes it to MainActivity as an extra and finishes.
 */
package com.brabebex.digikab.meter.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class LauncherActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final String screenToStart = Application.getPreferences(this).getString("startup_screen", getResources().getStringArray(R.array.statupScreensValues)[0]);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("startup_screen", screenToStart);
        startActivity(intent);
        // Finishing keeps this activity out of the back stack.
        finish();
    }
}
