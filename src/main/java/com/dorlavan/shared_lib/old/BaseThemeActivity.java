package com.dorlavan.shared_lib.old;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.dorlavan.shared_lib.BaseActivity;

/**
 * A screen in the saved theme, in the saved language, with ads unless they were bought.
 * Subclasses supply the billing key and the ad settings, and get each changed default preference
 * through onPreferenceChanged once they register this activity as the listener.
 */
public abstract class BaseThemeActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    protected SharedPreferences defaultPrefs;
    protected Menu optionsMenu;

    public interface MenuCallbacks {
        void inflateMainMenu(Menu menu);
    }

    public static void applyTheme(Activity activity) {
        applyTheme(activity, null);
    }

    /**
     * Colours the status bar, the action bar and, when given, the bar view with the saved theme's
     * action bar colour. Call after setContentView.
     */
    public static void applyTheme(Activity activity, View bar) {
        int color = ThemePreferenceOld.getActionBarColor(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (bar != null)
            bar.setBackgroundColor(color);
    }

    public abstract String getBase64PublicKey();

    public abstract int getPrimaryAdSetting();

    public abstract int getSecondaryAdSetting();

    protected abstract void purchaseRemoveAds();

    public abstract void onPreferenceChanged(String key);

    @Override
    public String getDeveloperPayload() {
        return getBase64PublicKey();
    }

    protected void refreshAdState() {
        setBillingAds(getWindow().getDecorView());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPreferenceChanged(key);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SettingsActivity.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the base class builds the window.
        ThemePreferenceOld.applyTheme(this);
        super.onCreate(savedInstanceState);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
