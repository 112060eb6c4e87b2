/*
 * Handles the end of a purchase flow started by BillingManager.launchPurchase. It checks that
 * billing is still set up, that the result succeeded and that the payload matches the current
 * username. It then builds a Transaction from the purchase, sets the local account type by SKU and
 * takes the amount from the stored inventory price. Both go to the BillingCallback. Each failed
 * check is reported through onBillingError and stops the handling.
 */
package com.brabebex.digikab.meter.android.location;

import android.util.Log;

import com.brabebex.digikab.meter.android.billing.util.BillingResult;
import com.brabebex.digikab.meter.android.billing.util.Purchase;
import com.brabebex.digikab.meter.android.billing.util.PurchaseListener;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;

class PurchaseFinishedListener implements PurchaseListener {


    final BillingManager owner;

    PurchaseFinishedListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d(owner.TAG, "Purchase finished: " + result
                + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (owner.billingHelper == null) return;

        if (result.isFailure()) {
            if (owner.callback != null) {
                owner.callback.onBillingError("Error purchasing: " + result);
            }
            return;
        }

        // verifies the developer payload of a purchase; should contain the username
        if (!owner.isPurchaseValid(purchase)) {
            if (owner.callback != null) {
                owner.callback.onBillingError("Error purchasing. Authenticity verification failed.");
            }
            return;
        }

        Log.d(owner.TAG, "Purchase successful.");
        boolean purchaseSuccess = false;

        // record the purchase
        Transaction transaction = new Transaction();
        transaction.setOrderId(purchase.getOrderId());
        transaction.setUserName(AppSettings.getUsername());

        // product id is the purchased sku
        transaction.setProductId(purchase.getSku());
        transaction.setExpiryPeriod(Transaction.EXPIRY_PERIOD_NA);
        transaction.setUpgrade(false);
        transaction.setQuantity(1);
        transaction.setPurchaseToken(purchase.getToken());
        transaction.setDeveloperPayload(purchase.getDeveloperPayload());
        transaction.setModeOfPayment(Transaction.MODE_OF_PAYMENT_GOOGLE_WALLET);

        // additional fields for billing purposes
        transaction.setItemType(purchase.getItemType());
        transaction.setPurchaseState(purchase.getPurchaseState());
        transaction.setPurchaseTime(purchase.getPurchaseTime());
        transaction.setPackageName(purchase.getPackageName());

        // updates local account copy immediately
        if (purchase.getSku().equals("premium_001")) {
            AppSettings.getAccount().setAccountType("premium");
            // Needs owner.inventory from the setup query to hold details for this SKU, since the
            // amount is its listed price.
            transaction.setAmount(owner.inventory.getSkuDetails("premium_001").getPrice());
            purchaseSuccess = true;
        } if (purchase.getSku().equals("premium_subs_yr_001")) {
            AppSettings.getAccount().setAccountType("premium");
            transaction.setAmount(owner.inventory.getSkuDetails("premium_subs_yr_001").getPrice());
            purchaseSuccess = true;
        } else if (purchase.getSku().equals("ultimate_subs_mo_001")) {
            AppSettings.getAccount().setAccountType("business");
            transaction.setAmount(owner.inventory.getSkuDetails("ultimate_subs_mo_001").getPrice());
            purchaseSuccess = true;
        } else if (purchase.getSku().equals("ultimate_subs_yr_001")) {
            AppSettings.getAccount().setAccountType("business");
            transaction.setAmount(owner.inventory.getSkuDetails("ultimate_subs_yr_001").getPrice());
            purchaseSuccess = true;
        }

        // A SKU outside the four known ones updates no account and triggers neither the callback
        // nor an error.
        if (owner.callback != null && purchaseSuccess) {
            owner.callback.onPurchaseCompleted(purchase, transaction);
        }
    }
}
