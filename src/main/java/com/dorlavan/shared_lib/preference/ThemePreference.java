/*
 * Preference row that shows the current accent color as an oval and opens ThemeVariantDialog when
 * clicked. Its static helpers resolve the selected theme: getSelectedThemeId reads the stored
 * theme name and falls back to the manifest theme, and applyTheme, getAccentColor and
 * isLightThemeSelected all build on it. When the dialog reports a choice, onThemeSelected persists
 * it, refreshes the preview and calls the change listener.
 */
package com.dorlavan.shared_lib.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

public class ThemePreference extends android.preference.Preference implements
        Preference.OnPreferenceClickListener, ThemeVariantDialog.OnThemeSelectedListener {

    /**
     * Replaced by a new view on every onBindView; updatePreviewColor needs it bound first.
     */
    private ImageView colorPreview;

    public static int getAccentColor(Context context) {
        int themeId = getSelectedThemeId(context);
        return resolveAccentColor(context, themeId);
    }

    /**
     * Reads colorAccent from the given style and returns 0 (fully transparent) when the style does
     * not set it.
     */
    public static int resolveAccentColor(Context context, int themeId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(themeId, new int[]{
                R.attr.colorAccent});
        int result = ta.getColor(0, 0);
        ta.recycle();
        return result;
    }

    private void updatePreviewColor() {
        int color = getAccentColor(getContext());
        // SRC_IN keeps the oval drawable's shape and replaces its color with the accent.
        colorPreview.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Leaves the activity theme untouched when no theme resolves (-1). setTheme only takes effect
     * if called before the activity inflates its views.
     */
    public static void applyTheme(Activity activity) {
        int themeId = getSelectedThemeId(activity);
        if (themeId != -1) {
            activity.setTheme(themeId);
        }
    }

    public static int getDarkerAccentColor(Context context) {
        // Passes the accent color with -0.2 to UiUtils.adjustBrightness.
        return UiUtils.adjustBrightness(getAccentColor(context), -0.2f);
    }

    public static boolean isLightTheme(Context context, int themeId) {
        TypedArray ta = obtainThemeAttrs(context, themeId);
        String themeType = ta.getString(R.styleable.ThemeAttrs_themeType);
        ta.recycle();
        // False when themeType is absent, so a style without the attribute counts as dark here and
        // in ThemeVariantDialog.
        return themeType != null && themeType.equals("light");
    }

    private static TypedArray obtainThemeAttrs(Context context, int themeId) {
        return context.obtainStyledAttributes(themeId, R.styleable.ThemeAttrs);
    }

    public static boolean isLightThemeSelected(Context context) {
        int currentTheme = getSelectedThemeId(context);
        return isLightTheme(context, currentTheme);
    }

    // Theme stored in preferences, else the application's manifest theme, else -1
    private static int getSelectedThemeId(Context context) {
        int result = -1;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String themeName = prefs.getString("pref_theme_name", "");
            // Only names of styles listed in ThemeVariantDialog's pairs are recognized; any other
            // stored name, or none at all, falls through to the manifest theme.
            int themeId = ThemeVariantDialog.findThemeId(context, themeName);
            if (themeId != -1) {
                result = themeId;
            } else {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                result = pi.applicationInfo.theme;
            }

        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (Throwable t) {
            // Any exception leaves result at -1. NameNotFoundException is dropped silently and
            // everything else is printed.
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void onThemeSelected(String themeName) {
        // The dialog has already written "pref_theme_name" to the default preferences;
        // persistString also stores the name under this preference's own key when it is
        // persistent.
        if (isPersistent()) {
            persistString(themeName);
        }

        updatePreviewColor();

        if (getOnPreferenceChangeListener() != null) {
            // Called after the value is stored, and its boolean return is ignored, so a listener
            // cannot veto the change.
            getOnPreferenceChangeListener().onPreferenceChange(this, themeName);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // A fresh preview on every bind; the frame's old children are removed below so that
        // rebinding does not stack previews.
        colorPreview = new ImageView(getContext());
        colorPreview.setBackgroundResource(R.drawable.bg_oval);
        colorPreview.setMinimumHeight(UiUtils.dpToPx(30));
        colorPreview.setMinimumWidth(UiUtils.dpToPx(30));

        LinearLayout widgetFrameView = ((LinearLayout) view.findViewById(
                android.R.id.widget_frame));
        if (widgetFrameView != null) {
            widgetFrameView.setVisibility(View.VISIBLE);
            widgetFrameView.setPadding(
                    widgetFrameView.getPaddingLeft(),
                    widgetFrameView.getPaddingTop(),
                    UiUtils.dpToPx(8),
                    widgetFrameView.getPaddingBottom());
            int widgetFrameChildCount = widgetFrameView.getChildCount();
            if (widgetFrameChildCount > 0) {
                widgetFrameView.removeViews(0, widgetFrameChildCount);
            }
            widgetFrameView.addView(colorPreview);
            widgetFrameView.setMinimumWidth(0);
            updatePreviewColor();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = getContext();
        int selectedTheme = getSelectedThemeId(context);
        ThemeVariantDialog dialog = new ThemeVariantDialog(context, selectedTheme);
        dialog.setListener(this);
        dialog.show();
        // Returns false after showing the dialog, reporting the click as not consumed.
        return false;
    }

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself so that a click opens the dialog.
        setOnPreferenceClickListener(this);
    }
}
