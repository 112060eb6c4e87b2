package com.brabebex.digikab.meter.android;

/**
 * Simple callback interface invoked when the user confirms the dialog
 *
 */
interface DialogActionListener {
	/**
	 * Method to be invoked when the user confirms the dialog
	 */
	public void onConfirm() ;
}
