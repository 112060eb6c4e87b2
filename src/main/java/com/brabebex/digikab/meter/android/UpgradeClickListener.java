/*
 * Click handler that forwards the clicked view to UpgradeFragment.onUpgradePressed.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
	
	final UpgradeFragment fragment ;
	
	UpgradeClickListener(UpgradeFragment fragment) {
		this.fragment = fragment ;
	}

	@Override
	public void onClick(View v) {
		fragment.onUpgradePressed(v) ;
	}
	
}
