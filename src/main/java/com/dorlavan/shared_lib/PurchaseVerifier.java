/*
 * Wraps a BillingHelper to report which SKUs the user owns and to run and confirm purchases.
 * startSetup creates the helper with the callback's developer payload, then queries inventory,
 * reporting each SKU's ownership to the callback and consuming owned extra SKUs. saveVerifyToken
 * writes a random 100-character token to a private file and passes it as the payload when
 * launching the purchase flow. When the purchase finishes, verifyPayload reads the token back and
 * deletes the file, and only a match reaches onPurchaseVerified. The helper field also serves as
 * the disposed flag: every listener returns early once dispose has set it to null.
 */
package com.dorlavan.shared_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlavan.shared_lib.ActivityHelper.AdEvent;
import com.dorlavan.shared_lib.ActivityHelper.AdInfo;
import com.dorlavan.shared_lib.ActivityHelper.BillingHelper;
import com.dorlavan.shared_lib.ActivityHelper.BillingResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PurchaseVerifier {
    /**
     * Name of the token file inside the app's private files directory; used for both writing and
     * reading.
     */
    private final String verifyKey = "verify_str";
    private Activity activity;
    private VerificationCallback callback;

    /**
     * Null until startSetup runs and again after dispose; isDisposed and every listener test it.
     */
    private BillingHelper helper = null;
    /**
     * Latest successful inventory query result, passed along with each verified purchase; null
     * until a query succeeds.
     */
    private AdEvent inventory = null;

    private String[] skus = new String[0];
    private String[] extraSkus = new String[0];

    public PurchaseVerifier(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException when the activity does not implement VerificationCallback.
        callback = ((VerificationCallback) activity);
    }

    public boolean isDisposed() {
        return helper == null;
    }

    /**
     * Reads only the first line of the token file. Read errors are swallowed, and the file is
     * deleted in finally whether or not the read worked, so each token can be checked once.
     */
    private boolean verifyPayload(AdInfo purchase) {
        String devPayload = purchase.getDeveloperPayload();
        String verifyPayload = "";
        FileInputStream in = null;
        BufferedReader br = null;
        try {
            in = new FileInputStream(getVerifyFilePath());
            br = new BufferedReader(new InputStreamReader(in));
            verifyPayload = br.readLine();
        } catch (Throwable e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e2) {
            }
            deleteVerifyFile();
        }

        // Exact character match between the payload carried by the purchase and the stored token.
        return devPayload.contentEquals(verifyPayload);
    }

    /**
     * Linear exact-match search; an empty list yields false.
     */
    private boolean containsSku(String sku, String[] list) {
        for (String item : list) {
            if (item.contentEquals(sku)) {
                return true;
            }
        }
        return false;
    }

    private String getVerifyFilePath() {
        File path = activity.getFilesDir();
        // A null files directory gives an empty path, so opening the file fails and deleting it
        // does nothing.
        return path == null ? "" : (path.toString() + File.separator + verifyKey);
    }

    private boolean deleteVerifyFile() {
        File file = new File(getVerifyFilePath());
        return file.delete();
    }

    /**
     * The helper is cleared even if its dispose throws; calling this again only retries deleting
     * the token file.
     */
    public void dispose() {
        if (helper != null) {
            try {
                helper.dispose();
            } catch (Throwable e) {
            }
            helper = null;
        }
        deleteVerifyFile();
    }

    /**
     * Needs startSetup to have created the helper; otherwise the launch throws, the catch shows an
     * error toast, and the token file is deleted.
     */
    public void saveVerifyToken(String sku) {
        // Random token kept in a private file and sent with the purchase;
        // it is compared with the purchase's payload when the purchase finishes.
        String verify = UiUtils.randomString(100);

        FileOutputStream out = null;
        try {
            // The token is written and flushed before the flow starts, so verifyPayload can read
            // it when the result arrives.
            out = activity.openFileOutput(verifyKey, Context.MODE_PRIVATE);
            out.write(verify.getBytes());
            out.flush();

            if (containsSku(sku, skus)) {
                // Uses request code 10001, which BaseActivity matches before forwarding the
                // activity result.
                helper.launchPurchaseFlow(activity, sku, 10001,
                        mPurchaseFinishedListener, verify);
            }
            if (containsSku(sku, extraSkus)) {
                helper.launchPurchaseFlow(activity, sku, 10001,
                        mPurchaseFinishedListener, verify);
            }
        } catch (Throwable e) {
            // Any failure shows the exception text and removes the token, so no stale token is
            // left for a later check.
            UiUtils.showErrorToast(activity, e.toString());
            deleteVerifyFile();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public interface VerificationCallback {
        void onSkuVerified(String sku, boolean isPurchased);

        void onPurchaseVerified(AdEvent inventory, AdInfo purchase);

        String getDeveloperPayload();
    }

    public void setSkus(String[] arr) {
        skus = arr;
    }

    /**
     * Returns false when the helper is null or throws, as well as when the helper did not handle
     * the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        boolean handled = false;
        try {
            handled = helper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            // Fail silently
        }
        return handled;
    }

    /**
     * Does nothing if a helper already exists. Setup is asynchronous, and the inventory query
     * starts only when setup succeeds and dispose has not run meanwhile.
     */
    public void startSetup() {
        try {
            if (helper != null) {
                // Already set up
                return;
            }


            // The developer payload comes from the callback at setup time.
            helper = new BillingHelper(activity, callback.getDeveloperPayload());
            helper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (helper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    try {
                        // The result arrives in inventoryListener.
                        helper.queryInventoryAsync(inventoryListener);
                    } catch (Throwable iapEx) {
                    }
                }
            });
        } catch (Throwable e) {
            // Fail silently
        }
    }

    // Listener that's called when we finish querying the items we own
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, AdEvent inv) {

            // Quit if disposed of in the meantime or the query failed.
            if (helper == null || result.isFailure()) {
                return;
            }

            // Kept for later onPurchaseVerified calls from the purchase and consume listeners.
            inventory = inv;

            // Report ownership of each SKU
            for (String sku : skus) {
                // Every configured SKU gets a callback, with true or false for ownership.
                callback.onSkuVerified(sku, inv.hasPurchase(sku));
            }

            try {
                for (String extra : extraSkus) {
                    if (inv.hasPurchase(extra)) {
                        // Consumption results go to mConsumeFinishedListener, which reports the
                        // purchase as verified.
                        helper.consumeAsync(inv.getPurchase(extra),
                                mConsumeFinishedListener);
                    }
                }
            } catch (Throwable e) {
                // Fail silently
            }

        }
    };

    // Callback for when a purchase is finished
    private BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(com.dorlavan.shared_lib.ActivityHelper.BillingResult result,
                                       AdInfo purchase) {

            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                return;
            }

            if (result.isFailure()) {
                // Failures with response -1005 end silently; any other failure shows the result
                // and purchase in an error toast.
                if (result.getResponse() == -1005) {
                } else {
                    UiUtils.showErrorToast(activity,
                            result + ", purchase: " + purchase);
                }
                return;
            }

            // A payload mismatch ends silently; verifyPayload has already deleted the token file.
            if (!verifyPayload(purchase)) {
                return;
            }

            // The inventory can still be null if the purchase finishes before the inventory query
            // has returned.
            callback.onPurchaseVerified(inventory, purchase);

            try {
                // For an extra SKU, the callback sees onPurchaseVerified twice: once here and once
                // after consumption.
                if (containsSku(purchase.getSku(), extraSkus)) {
                    // Consumable item, so consume it.
                    helper
                            .consumeAsync(purchase, mConsumeFinishedListener);
                }
            } catch (Throwable e) {
                // Fail silently
            }
        }
    };
    // Called when consumption is complete
    private BillingHelper.ConsumeFinishedListener mConsumeFinishedListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(AdInfo purchase,
                                      BillingResult result) {

            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                return;
            }

            // Reported whatever the consume result is; only disposal stops it.
            callback.onPurchaseVerified(inventory, purchase);
        }
    };
}
