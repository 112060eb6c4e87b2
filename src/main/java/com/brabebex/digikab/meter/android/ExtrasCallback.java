/*
 * Receives the extras amount entered in the input popup, stores it in settings and shows the
 * stored value on the meter fragment.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;

class ExtrasCallback extends ResultCallback {
    final ExtrasClickListener outer;

    ExtrasCallback(ExtrasClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onValue(Object object) {
        // Null or non-Float input is ignored, leaving the saved extras unchanged.
        if (object == null || !(object instanceof Float)) {
            return;
        }

        Float value = (Float) object;
        AppSettings.putFloat("extras", value);
        // The text is read back from settings after the write.
        this.outer.fragment.extrasText.setText(String.valueOf(AppSettings.getFloat("extras")));
    }
}
