package com.brabebex.digikab.meter.android;

/**
 * Host of the GPS meter screen, told when the user confirms a dialog.
 */
interface GpsMeterListener extends DialogActionListener {
}
