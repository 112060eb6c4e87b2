/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
