package com.brabebex.digikab.meter.android;

/**
 * Callbacks for when the meter is shown and when it is hidden.
 */
public interface MeterActionListener {

	void onShow();

	void onHide();

}
