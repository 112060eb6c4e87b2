// Stand-in for the store billing helper's purchase-finished listener.
package com.brabebex.digikab.meter.android.billing.util;

public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
