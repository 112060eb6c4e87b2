package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.billing.util.BillingResult;
import com.brabebex.digikab.meter.android.billing.util.SetupListener;

class BillingSetupListener implements SetupListener {

    final BillingManager owner;
    final Context context;

    BillingSetupListener(BillingManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d(owner.TAG, "Setup finished.");

        // A failed setup is reported even if the helper was disposed of meanwhile.
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            if (owner.callback != null) {
                owner.callback.onBillingError("Problem setting up in-app billing: " + result);
            }
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (owner.billingHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(owner.TAG, "Setup successful. Querying inventory.");

        try {
            // An IllegalStateException from either call only shows a retry toast; no callback is
            // made.
            owner.billingHelper.verifySetupComplete();
            // query the inventory for the premium SKUs
            owner.billingHelper.queryInventoryAsync(true, owner.premiumSkus, owner.setupListener);
        } catch (IllegalStateException ex) {
            Toast.makeText(context, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
        }

    }

}
