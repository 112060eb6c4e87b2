/*
 * Callback notified when a long-running task starts and when it finishes.
 */
package com.brabebex.digikab.meter.android.callbacks;

public interface ProgressListener {
    void onStart();
    void onFinish();
}
