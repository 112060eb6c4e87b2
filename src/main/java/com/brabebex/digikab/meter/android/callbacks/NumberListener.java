/*
 * Callback for a numeric result, with separate float and double overloads.
 */
package com.brabebex.digikab.meter.android.callbacks;

public interface NumberListener {
    void onNumber(float number);
    void onNumber(double number);
}
