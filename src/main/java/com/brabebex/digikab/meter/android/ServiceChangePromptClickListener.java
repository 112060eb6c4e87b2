/*
 * Mirrors the service-change prompt checkbox into AppSettings.serviceChangePrompt on each tap.
 */
package com.brabebex.digikab.meter.android;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.brabebex.digikab.meter.android.util.AppSettings;

/**
 * Copies the checkbox state into AppSettings.serviceChangePrompt. It must be attached to a
 * CheckBoxPreference, or the cast fails.
 */
class ServiceChangePromptClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    ServiceChangePromptClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference cb = (CheckBoxPreference) preference;
        // At this point the click has already toggled the box, so this is the new state.
        AppSettings.serviceChangePrompt = cb.isChecked();
        // Returning false means the click is not treated as consumed, so any intent set on the
        // preference can still launch.
        return false;
    }
}
