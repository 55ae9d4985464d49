/*
 * Robolectric tests of the main activity's remove-ads flow against the billing stub, judged by
 * three signs: the drawer entry nav_more_apps, the visibility of the ad view's container and the
 * stored preference is_ok_billing_admob. They cover an unpaid start with a failed purchase, owned
 * products, a purchase reported straight to the verifier's listener, and the rate entry.
 */
package com.dorlavan.shared_lib;

import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;

import com.dorlavan.notepad.MainActivity;
import com.dorlavan.notepad.TestSupport;
import com.dorlavan.shared_lib.ActivityHelper.AdInfo;
import com.dorlavan.shared_lib.ActivityHelper.BillingHelper;
import com.dorlavan.shared_lib.ActivityHelper.BillingResult;
import com.dorlavan.shared_lib.preference.SettingsActivity;
import com.google.android.gms.analytics.h;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static MenuItem item(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /** The stored answer of the store, null before it was asked. */
    private static Object adsRemoved() {
        // The tests compare this with boxed true or false, so a missing key (null) fails rather
        // than passing as false.
        return SettingsActivity.getMainPreferences(TestSupport.context()).getAll().get("is_ok_billing_admob");
    }

    private static int adVisibility(MainActivity main) {
        // Reads the parent's visibility, so the check covers hiding the container around the
        // AdView, not the AdView itself.
        return ((View) main.findViewById(R.id.adView).getParent()).getVisibility();
    }

    @Test
    public void unpaidStartShowsAdsAndRemoveAdsEndsUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem removeAds = item(main, R.id.nav_more_apps);
        assertTrue(removeAds.isVisible());
        assertEquals(View.VISIBLE, adVisibility(main));
        assertEquals(false, adsRemoved());

        main.onNavigationItemSelected(removeAds);
        // The toast comes from its own thread.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) Thread.sleep(10);
        // The wait above gives up after about 3 seconds (300 polls of 10 ms); without a toast by
        // then this check fails.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.error)));
        assertTrue(removeAds.isVisible());
        assertEquals(View.VISIBLE, adVisibility(main));
        assertEquals(false, adsRemoved());
    }

    @Test
    public void ownedSkuHidesEntryAndAds() {
        // A later unpaid report does not undo an owned one.
        for (String sku : new String[]{"remove_ads", "remove_ads_new"}) {
            // setOwned clears the map first, so each pass has only this one product owned.
            BillingHelper.setOwned(sku);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertFalse(item(main, R.id.nav_more_apps).isVisible());
            assertEquals(View.GONE, adVisibility(main));
            assertEquals(true, adsRemoved());
            // Clears this pass's stored true, at once via commit, before the next pass.
            SettingsActivity.getMainPreferences(main).edit().clear().commit();
        }
    }

    @Test
    public void purchaseIsReportedOnlyWithTheSavedToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub's purchase flow always fails, so success is fed to the private listener,
        // reached by reflection.
        Field field = PurchaseVerifier.class.getDeclaredField("mPurchaseFinishedListener");
        field.setAccessible(true);
        BillingHelper.PurchaseFinishedListener finished =
                (BillingHelper.PurchaseFinishedListener) field.get(main.billingVerifier);
        File token = new File(main.getFilesDir(), "verify_str");

        main.billingVerifier.saveVerifyToken("remove_ads_new");
        assertTrue(token.exists());
        // Response 0 is success, but the payload differs from the saved token: the token file must
        // still be removed and nothing unlocked.
        finished.onPurchaseFinished(new BillingResult(0, "ok"), new AdInfo("remove_ads_new", "other"));
        assertFalse(token.exists());
        assertTrue(item(main, R.id.nav_more_apps).isVisible());
        assertEquals(false, adsRemoved());

        main.billingVerifier.saveVerifyToken("remove_ads_new");
        // The file's own bytes serve as the payload, so it matches the saved token exactly.
        String payload = new String(Files.readAllBytes(token.toPath()));
        finished.onPurchaseFinished(new BillingResult(0, "ok"), new AdInfo("remove_ads_new", payload));
        assertFalse(token.exists());
        assertFalse(item(main, R.id.nav_more_apps).isVisible());
        assertEquals(true, adsRemoved());
        boolean tracked = false;
        // Products go under the prefix &pr1 in the analytics stub's screen-view builder, so the id
        // must appear as &pr1id in some sent hit.
        for (Map<String, String> hit : h.sent) tracked |= "remove_ads_new".equals(hit.get("&pr1id"));
        assertTrue(tracked);
    }

    @Test
    public void rateEntryOpensStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(item(main, R.id.menu_main_rate));
        // Robolectric records started intents; the next one must carry the store's details URI for
        // this package.
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
