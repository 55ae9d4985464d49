// Stand-in for the in-app billing helper: there is no store here, so it answers "unpaid".
// Nothing is owned and a purchase never goes through; only a test's call to setOwned marks a
// product owned.
package com.dorlavan.shared_lib.ActivityHelper;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
    private static final Map<String, AdInfo> owned = new HashMap<>();

    /**
     * For tests only: the products the store reports as owned from now on (none when called with
     * no arguments).
     */
    public static void setOwned(String... skus) {
        owned.clear();
        for (String sku : skus) {
            owned.put(sku, new AdInfo(sku, ""));
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, AdEvent inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, AdInfo purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(AdInfo purchase, BillingResult result);
    }

    public BillingHelper(Activity activity, String key) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, "setup done"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(0, "inventory read"),
                new AdEvent(new HashMap<>(owned)));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(new BillingResult(4, "item unavailable: " + sku), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(AdInfo purchase, ConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new BillingResult(0, "consumed " + purchase.getSku()));
    }

    public void dispose() {
    }
}
