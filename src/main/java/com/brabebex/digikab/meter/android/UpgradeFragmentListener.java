/*
 * Callback that receives views interacted with inside an upgrade fragment.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

public interface UpgradeFragmentListener {
	public void onUpgradeFragmentInteraction(View view);	
}
