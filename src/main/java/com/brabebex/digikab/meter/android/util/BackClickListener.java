/*
 * Dialog button handler that only cancels the dialog it was clicked on.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

final class BackClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
