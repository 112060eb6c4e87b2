/*
 * Empty click handler for showMessage's Ok; the alert closes itself.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
