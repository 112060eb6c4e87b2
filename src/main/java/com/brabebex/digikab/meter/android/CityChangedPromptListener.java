/*
 * Adapts CityChangeCallback to GPSMeterFragment for the city-changed alert.
 */
package com.brabebex.digikab.meter.android;

/**
 * Shows service provider selection, and clears the city-changed prompt on hide.
 */
class CityChangedPromptListener implements CityChangeCallback {
    final GPSMeterFragment fragment;

    CityChangedPromptListener(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow() {
        fragment.onSelectServiceClick();
    }

    @Override
    public void onHide() {
        // Only the Cancel or Disable path clears the flag; choosing Change leaves it set.
        fragment.showCityChangedPrompt = false;
    }
}
