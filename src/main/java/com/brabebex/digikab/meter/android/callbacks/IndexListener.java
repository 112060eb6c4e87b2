/*
 * Callback that delivers a single int index to its implementer.
 */
package com.brabebex.digikab.meter.android.callbacks;

public interface IndexListener {
    void onIndex(int index);
}
