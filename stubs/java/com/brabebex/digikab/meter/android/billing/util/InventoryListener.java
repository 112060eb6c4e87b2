// Stand-in for the store billing helper's inventory-queried listener.
package com.brabebex.digikab.meter.android.billing.util;

public interface InventoryListener {
    void onInventoryQueried(BillingResult result, Inventory inventory);
}
