/*
 * Shows the About screen, whose buttons share a store link to the app, open its store page, open a
 * translation link and search the store for the publisher's apps, all tinted with the saved
 * theme's action bar color. getDetailsQuery supplies the package query used by both the share and
 * store actions. sendFeedbackEmail and getVersionName are static so other screens can reuse the
 * feedback mail. The options menu routes to that mail and to a privacy policy link. The context is
 * wrapped with SettingsActivity.wrapLocale before anything else, and the saved theme is applied
 * before the layout is inflated.
 */
package com.dorlavan.shared_lib.old;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.smallclass.ThemeButton;

@SuppressWarnings("deprecation")
public class AboutActivityOld extends AppCompatActivity {

    /**
     * Sends plain text through a chooser. The text is the store web prefix plus getDetailsQuery,
     * so if the package lookup fails the link ends at the prefix alone.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" + getDetailsQuery(this));
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_app)));
    }

    private void openMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Uses the same query as shareApp, but prefixed with the market scheme instead of the web
        // prefix.
        marketIntent.setData(Uri.parse("market://" + getDetailsQuery(this)));
        startActivity(marketIntent);
    }

    /**
     * Looks the package up in the PackageManager and returns "details?id=" followed by its name.
     * Returns an empty string if the lookup throws NameNotFoundException.
     */
    public static String getDetailsQuery(Context ctx) {
        try {
            return "details?id=" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    /**
     * Opens a mail chooser addressed to the developer_mail string. The subject is the app name
     * from UiUtils.getAppName followed by getVersionName in parentheses. It takes any Context so
     * other activities can call it.
     */
    public static void sendFeedbackEmail(Context ctx) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", ctx.getString(R.string.developer_mail), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, UiUtils.getAppName(ctx) + " (" + getVersionName(ctx) + ")");

        ctx.startActivity(Intent.createChooser(emailIntent, ctx.getString(R.string.write_to_developer)));
    }

    /**
     * Returns the versionName from the package info, or an empty string when the lookup fails, in
     * which case the mail subject ends in empty parentheses.
     */
    private static String getVersionName(Context ctx) {
        String appVersionName = "";
        try {
            appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appVersionName;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so the title and button strings
        // resolve through whatever context wrapLocale returns.
        super.attachBaseContext(SettingsActivity.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
        // Applies the saved theme before setContentView so the inflated layout picks up its
        // attributes.
        ThemePreferenceOld.applyTheme(this);
        setContentView(R.layout.act_about);
        BaseThemeActivity.applyTheme(this);

        ThemeButton btnShare = (ThemeButton) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        ImageButton btnPlayMarket = (ImageButton) findViewById(R.id.btnPlayMarket);
        btnPlayMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });

        ImageButton btnTranslate = (ImageButton) findViewById(R.id.btnTranslate);
        btnTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_translate_sheets)));
                startActivity(browser);
            }
        });

        ThemeButton ourAppButton = (ThemeButton) findViewById(R.id.btnOurApp);
        ourAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent marketLinkIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the store search for the publisher's other apps.
                marketLinkIntent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
                startActivity(marketLinkIntent);
            }
        });

        // The two ThemeButtons take the color through setGradientBackground. The two ImageButtons
        // have their backgrounds cast to GradientDrawable and recolored, and these casts throw
        // ClassCastException if the layout gives either button another kind of background.
        int actionBarColor = ThemePreferenceOld.getActionBarColor(this);
        btnShare.setGradientBackground(actionBarColor);
        ourAppButton.setGradientBackground(actionBarColor);
        GradientDrawable playMarketBackground = (GradientDrawable) btnPlayMarket.getBackground();
        playMarketBackground.setColor(actionBarColor);
        GradientDrawable translateBackground = (GradientDrawable) btnTranslate.getBackground();
        translateBackground.setColor(actionBarColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and menu_email and menu_privacyPolicy are handled here. Any other
        // item falls through to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_email) {
            sendFeedbackEmail(this);
            return true;
        } else if (id == R.id.menu_privacyPolicy) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_privacy_policy)));
            startActivity(browser);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
