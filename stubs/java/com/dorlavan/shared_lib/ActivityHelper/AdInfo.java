// Stand-in for the in-app billing helper: one purchase.
package com.dorlavan.shared_lib.ActivityHelper;

public class AdInfo {
    private final String sku;
    private final String developerPayload;

    public AdInfo(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The product id, as the purchase tracking asks for it. */
    public String b() {
        return sku;
    }
}
