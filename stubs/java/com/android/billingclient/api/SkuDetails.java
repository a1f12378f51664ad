// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing): a product of the store.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
