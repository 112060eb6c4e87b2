/*
 * Callback that receives one untyped result passed as an Object.
 */
package com.brabebex.digikab.meter.android.callbacks;

public interface ValueListener {
    void onValue(Object value);
}
