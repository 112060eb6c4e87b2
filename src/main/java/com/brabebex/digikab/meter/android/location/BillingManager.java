/*
 * Holds the single app-wide in-app billing state: the helper, the owned inventory, the premium
 * flag and the subscription prices. startSetup must run first. It takes the context as the
 * BillingCallback, creates the helper and starts setup. BillingSetupListener then queries
 * premiumSkus, and InventoryQueryListener fills inventory, premium and the prices. launchPurchase
 * starts a subscription purchase tagged with the username, and PurchaseFinishedListener checks
 * that tag and reports the outcome.
 */
package com.brabebex.digikab.meter.android.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabebex.digikab.meter.android.billing.util.BillingHelper;
import com.brabebex.digikab.meter.android.billing.util.Inventory;
import com.brabebex.digikab.meter.android.billing.util.InventoryListener;
import com.brabebex.digikab.meter.android.billing.util.Purchase;
import com.brabebex.digikab.meter.android.billing.util.PurchaseListener;
import com.brabebex.digikab.meter.android.util.AppSettings;

import java.util.Arrays;
import java.util.List;

public class BillingManager {

    static final String TAG = BillingManager.class.getSimpleName();
    private static BillingManager INSTANCE = new BillingManager();

    /**
     * Also cast to Activity in launchPurchase, so the context given to startSetup must be an
     * Activity that implements this interface.
     */
    BillingCallback callback;
    BillingHelper billingHelper;
    /**
     * The SKUs queried once setup succeeds; InventoryQueryListener and PurchaseFinishedListener
     * look them up by the same literal ids.
     */
    List<String> premiumSkus = Arrays.asList(
            "premium_001", "premium_subs_yr_001", "ultimate_subs_mo_001", "ultimate_subs_yr_001");
    String monthlyPrice;
    String yearlyPrice;
    Inventory inventory; // current user's premium data as per the SKUs they own

    boolean premium = false;

    InventoryListener setupListener = new InventoryQueryListener(this);
    PurchaseListener purchaseListener = new PurchaseFinishedListener(this);

    private BillingManager() {

    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public String getYearlyPrice() {
        return yearlyPrice;
    }


    public void startSetup(Context context) {
        try {
            // A context that does not implement BillingCallback is rejected with a
            // ClassCastException naming that context.
            callback = (BillingCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IBillingManager");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        billingHelper = new BillingHelper(context, AppSettings.publicKey);

        // enable debug logging (for a release, set this to false!)
        billingHelper.enableDebugLogging(true);

        // Start setup; the listener is called once setup completes.
        Log.d(TAG, "Starting setup.");
        billingHelper.startSetup(new BillingSetupListener(this, context));
    }

    /**
     * Requires startSetup to have created billingHelper. Checks run in order: subscription
     * support, then a non-null sku, then a logged-in username; the first and last report through
     * the callback and return.
     */
    public void launchPurchase(String sku) {
        if (!billingHelper.isSubscriptionSupported()) {
            if (callback != null) {
                callback.onBillingError("Subscriptions not supported on your device yet. Sorry!");
            }
            return;
        }

        if (sku == null) {
            throw new RuntimeException("Please check the button Ids and see if they match the script here.");
        }

        if (AppSettings.getUsername() == null) {
            if (callback != null) {
                callback.onBillingError("Invalid purchase request. Please re-login and try again!");
            }
            return;
        }
        // The username becomes the developer payload, which isPurchaseValid later compares with
        // the username current at that time.
        String payload = AppSettings.getUsername();

        Log.d(TAG, "Launching purchase flow for premium subscription.");
        // 10001 is the request code. The Activity must pass its activity results to
        // handleActivityResult so the helper can finish the flow and call purchaseListener.
        billingHelper.launchPurchaseFlow((Activity) callback, sku,
                "subs", 10001, purchaseListener, payload);
    }


    /**
     * Returns false before setup; otherwise it returns the helper's answer on whether the result
     * belonged to the billing flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null) {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    // verifies the developer payload of a purchase; should contain the username
    boolean isPurchaseValid(Purchase p) {
        // A purchase is valid only when its payload equals the current username, so one made while
        // signed in as another user counts as invalid.
        if (p == null) return false;
        return p.getDeveloperPayload().equals(AppSettings.getUsername());
    }

    public boolean isPremium() {
        return premium;
    }


}
