// Stand-in for the in-app billing helper: the purchases the store reports as owned.
package com.dorlavan.shared_lib.ActivityHelper;

import java.util.Map;

public class AdEvent {
    private final Map<String, AdInfo> purchases;

    AdEvent(Map<String, AdInfo> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public AdInfo getPurchase(String sku) {
        return purchases.get(sku);
    }
}
