/*
 * Implements a preference row that shows a small swatch of the chosen theme and opens a
 * ThemePickerDialog when tapped. Static helpers turn the saved theme name into a style id and read
 * colors from it. A selection reaches onThemeSelected, which persists the name, redraws the swatch
 * in the bound row and notifies any change listener. getSavedThemeId is the shared lookup, mapping
 * the stored "pref_theme_name" through ThemePickerDialog.findThemeIdByName and falling back to the
 * manifest theme. While the dialog is showing, its state is saved in SavedState and the dialog is
 * reopened on restore.
 */
package com.dorlavan.shared_lib.old;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavan.shared_lib.R;

@SuppressWarnings("deprecation")
public class ThemePreferenceOld extends Preference
        implements Preference.OnPreferenceClickListener,
        ThemePickerDialog.OnThemeSelectedListener {
    /**
     * Name of the selected theme, empty until an initial value or a selection arrives.
     */
    private String themeName = "";
    /**
     * The themeType attribute from XML, passed to the dialog. It is null when the attribute is
     * absent.
     */
    private String themeType = null;
    /**
     * Screen density, used to turn dp sizes into pixels for the swatch and padding.
     */
    private float density = 0;
    /**
     * Last row view from onBindView. updatePreview does nothing until it is set.
     */
    private View boundView;
    /**
     * The most recently opened dialog, kept so onSaveInstanceState can check whether it is
     * showing.
     */
    private ThemePickerDialog themeDialog;

    public ThemePreferenceOld(Context context) {
        super(context);
        readAttributes(null);
    }

    public ThemePreferenceOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ThemePreferenceOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Resolves the saved theme id and reads its actBarColor, which is 0 when the attribute is
     * missing.
     */
    public static int getActionBarColor(Context context) {
        return getActionBarColor(context, getSavedThemeId(context));
    }

    public static int getActionBarColor(Context context, int id) {
        TypedArray array = obtainThemeAttrs(context, id);
        int result = array.getColor(R.styleable.ThemeAttrs_actBarColor, 0);
        array.recycle();
        return result;
    }

    /**
     * Replaces whatever is in the row's widget_frame with one ImageView holding a fresh swatch,
     * and sets an 8 dp right padding. Nothing happens if the row is unbound or has no
     * widget_frame.
     */
    private void updatePreview() {
        if (boundView == null)
            return;

        ImageView ivThemeItemView = new ImageView(getContext());

        LinearLayout previewBox = (LinearLayout) boundView.findViewById(android.R.id.widget_frame);
        if (previewBox == null) return;

        previewBox.setVisibility(View.VISIBLE);
        previewBox.setPadding(previewBox.getPaddingLeft(), previewBox.getPaddingTop(), (int) (density * 8), previewBox.getPaddingBottom());

        int childCount = previewBox.getChildCount();
        if (childCount > 0)
            previewBox.removeViews(0, childCount);

        previewBox.addView(ivThemeItemView);

        previewBox.setMinimumWidth(0);

        ivThemeItemView.setImageBitmap(createPreviewBitmap());
    }

    public static void applyTheme(Activity context) {
        int themeId = getSavedThemeId(context);
        // -1 means no theme could be found, so the activity keeps its current theme.
        if (themeId != -1) context.setTheme(themeId);
    }

    /**
     * Opens the dialog preselected on the current theme. A non-null state, passed from
     * onRestoreInstanceState, puts the dialog back as it was when saved.
     */
    private void showDialog(Bundle state) {
        int themeId = ThemePickerDialog.findThemeIdByName(getContext(), themeName);

        themeDialog = new ThemePickerDialog(getContext(), themeId, themeType);
        themeDialog.setListener(this);
        if (state != null) {
            themeDialog.onRestoreInstanceState(state);
        }
        themeDialog.show();
    }

    /**
     * Shared by every constructor. It caches density, makes this object its own click listener and
     * reads themeType.
     */
    private void readAttributes(AttributeSet attrs) {
        density = getContext().getResources().getDisplayMetrics().density;
        setOnPreferenceClickListener(this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.themeType});
        themeType = a.getString(0);
        a.recycle();
    }

    /**
     * Reads colorAccent from the context's current theme, not from the saved one.
     */
    public static int getAccentColor(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int result = a.getColor(0, 0);
        a.recycle();
        return result;
    }

    public static TypedArray obtainThemeAttrs(Context context, int themeId) {
        return context.obtainStyledAttributes(themeId, R.styleable.ThemeAttrs);
    }

    /**
     * Draws a dim-by-dim square in the theme's action bar color with a 2-pixel gray border. With
     * density 2, dim is 62, and pixels with x or y at 0, 1, 60 or 61 are gray. The loop visits
     * only y >= x and mirrors each pixel to (y, x), which fills the whole square because the
     * border test is symmetric.
     */
    private Bitmap createPreviewBitmap() {
        int dim = (int) (density * 31);
        int themeId = ThemePickerDialog.findThemeIdByName(getContext(), themeName);
        int actionBarColor = getActionBarColor(getContext(), themeId);
        Bitmap bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = x; y < height; y++) {
                int color = actionBarColor;
                if (x <= 1 || y <= 1 || x >= width - 2 || y >= height - 2) {
                    color = Color.GRAY;
                }
                bitmap.setPixel(x, y, color);
                if (x != y) bitmap.setPixel(y, x, color);
            }
        }
        return bitmap;
    }

    public static boolean isLightTheme(Context context) {
        TypedArray array = obtainThemeAttrs(context, getSavedThemeId(context));
        String mode = array.getString(R.styleable.ThemeAttrs_themeType);
        array.recycle();
        // True only when the themeType attribute equals "light". A missing or other value gives
        // false.
        return mode != null && mode.equals("light");
    }

    /**
     * Reads "pref_theme_name" and maps it to a style id, and any exception there returns -1 at
     * once. When the name maps to -1, the manifest's application theme is used instead. If that
     * lookup fails, -1 is returned.
     */
    private static int getSavedThemeId(Context context) {
        int result = -1;
        String themeName = "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            themeName = sp.getString("pref_theme_name", "");
            result = ThemePickerDialog.findThemeIdByName(context, themeName);
        } catch (Throwable t) {
            t.printStackTrace();
            return result;
        }
        if (result == -1) {
            // try app theme attr
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                result = packageInfo.applicationInfo.theme;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onThemeSelected(String themeName) {
        this.themeName = themeName;
        // Persists only for a persistent preference, then redraws the swatch. The change listener
        // is told after the value is stored, and its return value is ignored.
        if (isPersistent()) persistString(this.themeName);
        updatePreview();
        if (getOnPreferenceChangeListener() != null) {
            getOnPreferenceChangeListener().onPreferenceChange(this, this.themeName);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Keeps the view so later selections can redraw the swatch without a rebind.
        boundView = view;
        updatePreview();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        showDialog(null);
        // Returning false leaves the click unconsumed after the dialog is opened.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A SavedState is only produced while the dialog is showing, so any other state goes
        // straight to the superclass and no dialog is reopened.
        if (state == null || !(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        showDialog(savedState.dialogState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Wraps the superclass state only while the dialog is showing. Otherwise the superclass
        // state is returned as is.
        if (themeDialog != null && themeDialog.isShowing()) {
            SavedState myState = new SavedState(superState);
            myState.dialogState = themeDialog.onSaveInstanceState();
            return myState;
        } else {
            return superState;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Routes the initial value through onThemeSelected, so at setup it is persisted again, the
        // swatch is redrawn and the listener is notified.
        onThemeSelected(restoreValue ? getPersistedString("") : (String) defaultValue);
    }

    /**
     * Carries the dialog's Bundle next to the superclass state. The Parcel constructor reads the
     * Bundle in the same position writeToParcel wrote it.
     */
    private static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        Bundle dialogState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            super(source);
            dialogState = source.readBundle(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(dialogState);
        }
    }
}
