// Stand-in for the store billing helper's product details: the display price of a SKU.
package com.brabebex.digikab.meter.android.billing.util;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
