/*
 * Gives activities a shared base plus static helpers for theming, status and action bar colors,
 * and showing or hiding the ad banner from a saved preference. Each instance reads the main
 * preferences and builds a PurchaseVerifier in onCreate with a single SKU. It forwards matching
 * billing results to the verifier in onActivityResult and disposes of it in onDestroy. The
 * verifier casts the activity to its callback, so every subclass must implement the
 * VerificationCallback methods.
 */
package com.dorlavan.shared_lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.dorlavan.shared_lib.preference.SettingsActivity;
import com.dorlavan.shared_lib.preference.ThemePreference;

public abstract class BaseActivity extends AppCompatActivity implements PurchaseVerifier.VerificationCallback {
    protected SharedPreferences prefs;
    protected PurchaseVerifier billingVerifier;

    /**
     * The status bar gets the accent color with its HSV value lowered by 0.1 (for example 0.8
     * becomes 0.7), while the action bar gets the unadjusted color.
     */
    public static void applyStatusBarStyle(Activity activity) {
        int primaryColor = ThemePreference.getDarkerAccentColor(activity);
        // setStatusBarColor exists only from API 21, and the system-bar flag must be set before
        // the color is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(UiUtils.adjustBrightness(primaryColor, -0.1f));
        }
        // A plain Activity has no support action bar, so only the status bar is styled for it.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
        }

    }

    public static void setContentAndTheme(final AppCompatActivity activity, @LayoutRes int layoutResId) {
        setupActivity(activity, layoutResId, false);
    }

    /**
     * Without a toolbar, the theme is set before setContentView so the layout inflates with it,
     * and the action bar comes from the theme. With a toolbar, the layout must contain
     * R.id.toolbar, which becomes the action bar.
     */
    public static void setupActivity(final AppCompatActivity activity, @LayoutRes int layoutResId, boolean hasToolbar) {
        if (!hasToolbar) {
            @StyleRes int theme = R.style.AppTheme;
            if (ThemePreference.isLightThemeSelected(activity)) {
                theme = R.style.AppTheme_Light;
            }
            activity.setTheme(theme);
            //noinspection ConstantConditions
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.setContentView(layoutResId);
        }
        else {
            ThemePreference.applyTheme(activity);
            activity.setContentView(layoutResId);
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
        }
        // Runs after the action bar exists in either branch, so applyStatusBarStyle can color it.
        applyStatusBarStyle(activity);
    }

    /**
     * Ads stay visible unless the stored flag is true; a missing key counts as false. The root
     * view must contain R.id.adView.
     */
    public static void setBillingAds(View root) {

        int visibility = View.VISIBLE;
        SharedPreferences prefs = SettingsActivity.getMainPreferences(root.getContext());
        if (prefs.getBoolean("is_ok_billing_admob", false)) {
            visibility = View.GONE;
        }

        UiUtils.configureAd(root.findViewById(R.id.adView), visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code PurchaseVerifier uses when launching a purchase flow. Results
        // are forwarded only while the verifier still holds its billing helper.
        if (requestCode == 10001 && !(billingVerifier.isDisposed())) {
            billingVerifier.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SettingsActivity.getMainPreferences(this);
        billingVerifier = new PurchaseVerifier(this);
        // Only this SKU is reported through onSkuVerified when the inventory query finishes.
        billingVerifier.setSkus(new String[]{"remove_ads"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper and deletes any pending verify token file.
        if (billingVerifier != null)
            billingVerifier.dispose();
    }
}
