/*
 * Click handler with an empty body; the alert still closes on its own.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
