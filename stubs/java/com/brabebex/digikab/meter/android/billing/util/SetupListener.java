// Stand-in for the store billing helper's setup-finished listener.
package com.brabebex.digikab.meter.android.billing.util;

public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
