/*
 * Two-way answer contract for the city-changed alert, implemented here by
 * CityChangedPromptListener.
 */
package com.brabebex.digikab.meter.android;

/**
 * Answers to the city-changed alert: onShow when the user picks Change, onHide on Cancel or
 * Disable prompt.
 */
public interface CityChangeCallback {

	void onShow();

	void onHide();

}
