/*
 * Lets the billing code report the owned purchase after an inventory load, a completed purchase
 * with its recorded transaction, and errors.
 */
package com.brabebex.digikab.meter.android.location;

import com.brabebex.digikab.meter.android.billing.util.Purchase;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;

public interface BillingCallback {
    void onInventoryLoaded(Purchase purchase);
    void onPurchaseCompleted(Purchase purchase, Transaction transaction);
    void onBillingError(String message);
}
