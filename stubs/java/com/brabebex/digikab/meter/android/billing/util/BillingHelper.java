// Stand-in for the store's in-app billing helper: setup succeeds, nothing is owned, purchases answer not paid.
package com.brabebex.digikab.meter.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class BillingHelper {
    private static final String TAG = "BillingHelper";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;

    /**
     * The context and key go unused here, whereas the store's helper keeps them to bind to its
     * billing service and to verify purchase signatures.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                log("Setup finished.");
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    public void verifySetupComplete() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    /**
     * This stub answers true without asking, whereas the store's helper reports what its billing
     * service said during setup.
     */
    public boolean isSubscriptionSupported() {
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final InventoryListener listener) {
        final Inventory inventory = new Inventory();
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("Inventory queried: " + inventory.purchases.keySet());
                listener.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, int requestCode,
                                   final PurchaseListener listener, String developerPayload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("Purchase of " + sku + " not paid.");
                listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
                        "Billing service unavailable: purchase not paid."), null);
            }
        });
    }

    /** No purchase flow waits for an activity result here, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
