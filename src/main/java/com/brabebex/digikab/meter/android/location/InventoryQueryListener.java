/*
 * Receives the inventory query started after billing setup and turns it into the manager's premium
 * state and displayed prices. It stores the inventory and picks the first owned purchase among the
 * four premium SKUs. Premium is set only if that purchase passes the payload check. It then reads
 * the monthly and yearly prices and hands the purchase, possibly null, to the BillingCallback.
 */
package com.brabebex.digikab.meter.android.location;

import android.util.Log;

import com.brabebex.digikab.meter.android.billing.util.BillingResult;
import com.brabebex.digikab.meter.android.billing.util.Inventory;
import com.brabebex.digikab.meter.android.billing.util.InventoryListener;
import com.brabebex.digikab.meter.android.billing.util.Purchase;

class InventoryQueryListener implements InventoryListener {

    final BillingManager owner;

    InventoryQueryListener(BillingManager billingManager) {
        this.owner = billingManager;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        Log.d(BillingManager.TAG, "Query inventory finished.");

        // quit if the helper has been disposed of
        if (owner.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            if (owner.callback != null) {
                owner.callback.onBillingError("Failed to query inventory: " + result);
            }
            return;
        }

        Log.d(BillingManager.TAG, "Query inventory was successful.");
        owner.inventory = inventory;

        // Do we have the premium upgrade? The developer payload is checked too.
        Purchase purchase = inventory.getPurchase("premium_001");
        if (purchase == null) {
            purchase = inventory.getPurchase("premium_subs_yr_001");
        }
        if (purchase == null) {
            purchase = inventory.getPurchase("ultimate_subs_mo_001");
        }
        if (purchase == null) {
            purchase = inventory.getPurchase("ultimate_subs_yr_001");
        }
        owner.premium = (purchase != null && owner.isPurchaseValid(purchase));
        Log.d(BillingManager.TAG, "User is " + (owner.premium ? "PREMIUM" : "NOT PREMIUM"));

        // Missing SKU details throw a NullPointerException. It is caught here so the callback
        // below still runs; a monthly price set before a failure on the yearly SKU is kept.
        try {
            owner.monthlyPrice = inventory.getSkuDetails("ultimate_subs_mo_001").getPrice();
            if (owner.monthlyPrice != null) {
                owner.monthlyPrice = owner.monthlyPrice.replace("Rs.", "`");
            }
            owner.yearlyPrice = inventory.getSkuDetails("ultimate_subs_yr_001").getPrice();
            if (owner.yearlyPrice != null) {
                owner.yearlyPrice = owner.yearlyPrice.replace("Rs.", "`");
            }
        } catch (NullPointerException npe) {
            Log.e(BillingManager.TAG, "-1008:NullPointer while refreshing inventory.");
        }

        // report the owned purchase, if any
        if (owner.callback != null) {
            // The purchase is passed even when premium is false, because validity is not rechecked
            // here.
            owner.callback.onInventoryLoaded(purchase);
        }

        Log.d(BillingManager.TAG, "Initial inventory query finished; enabling main UI.");
    }

}
