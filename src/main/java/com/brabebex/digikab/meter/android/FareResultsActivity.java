/*
 * Puts FareResultsFragment into the content view, with BaseActivity's shared menu around it.
 */
package com.brabebex.digikab.meter.android;

import android.os.Bundle;

/**
 * Standalone host of FareResultsFragment, for the addresses already held in AppSettings.
 */
public class FareResultsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation; after a restart the fragment manager restores the existing
		// fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FareResultsFragment(), FareResultsFragment.TAG).commit();
		}
	}
}
