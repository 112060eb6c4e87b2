// Stand-in for the store billing helper's Purchase: an owned SKU with its order data.
package com.brabebex.digikab.meter.android.billing.util;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String sku, String orderId, String packageName, long purchaseTime,
                    int purchaseState, String developerPayload, String token) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** 0 = purchased. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + sku + " order " + orderId;
    }
}
