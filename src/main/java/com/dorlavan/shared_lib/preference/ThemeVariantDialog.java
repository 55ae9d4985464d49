/*
 * Picks a theme by accent color together with a dark-mode switch. Swatches exist only for the
 * light styles, and themePairs maps each light style to its dark partner. The constructor converts
 * a dark selection to its light partner so the matching swatch gets a checkmark, then buildDialog
 * lays out the switch heading and the grid. Tapping a swatch, or flipping the switch once a swatch
 * is selected, runs saveTheme: it swaps in the dark name when the switch is on, writes the name
 * under "pref_theme_name", tells the listener and dismisses the dialog. ThemePreference also uses
 * findThemeId to turn stored names into style ids.
 */
package com.dorlavan.shared_lib.preference;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ThemeVariantDialog extends Dialog {

    /**
     * The six light styles in swatch order. Each one also appears in themePairs, which saveTheme
     * needs in order to find a dark partner.
     */
    private static final int[] lightThemeIds = {
            R.style.AppTheme_Light_WithoutBar_Cyan,
            R.style.AppTheme_Light_WithoutBar_Blue,
            R.style.AppTheme_Light_WithoutBar_Purple,
            R.style.AppTheme_Light_WithoutBar_Green,
            R.style.AppTheme_Light_WithoutBar_Red,
            R.style.AppTheme_Light_WithoutBar_Grey,
    };

    /**
     * The light-to-dark mapping. findThemeId and pairedTheme search only this list, so a style
     * missing from it cannot be resolved from a stored name.
     */
    private static final List<ThemePair> themePairs = Arrays.asList(
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Blue, R.style.AppTheme_WithoutBar_Blue),
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Purple, R.style.AppTheme_WithoutBar_Purple),
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Green, R.style.AppTheme_WithoutBar_Green),
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Red, R.style.AppTheme_WithoutBar_Red),
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Grey, R.style.AppTheme_WithoutBar_Grey),
            new ThemePair(R.style.AppTheme_Light_WithoutBar_Cyan, R.style.AppTheme_WithoutBar_Cyan)
    );

    private OnThemeSelectedListener listener;
    /**
     * Its checked state at save time decides whether the dark partner's name is stored.
     */
    private Switch darkSwitch;
    /**
     * The swatch checked at build time or the one just tapped; null when currentTheme matches no
     * swatch.
     */
    private ImageView selectedSwatch;
    /**
     * The theme as passed in, light or dark; it sets the switch's starting state.
     */
    private int initialTheme;
    /**
     * Light form of the selection, compared with each lightThemeIds entry to place the checkmark.
     */
    private int currentTheme;

    ThemeVariantDialog(Context context, int selectedTheme) {
        super(context);
        this.initialTheme = selectedTheme;
        this.currentTheme = selectedTheme;
        // Must run before buildDialog, because createSwatch reads currentTheme. For example, a
        // dark Blue selection becomes light Blue here, so the Blue swatch is checked and the
        // switch starts on.
        if (!ThemePreference.isLightTheme(getContext(), selectedTheme)) {
            currentTheme = pairedTheme(selectedTheme);
        }

        buildDialog();
    }

    /**
     * Maps a dark style to its light partner. Any other id, whether light or unpaired, comes back
     * unchanged and gets a checkmark only if it is in lightThemeIds.
     */
    private int pairedTheme(int selectedTheme) {
        for (ThemePair e : themePairs) {
            if (e.getDarkTheme() == selectedTheme) {
                return e.getLightTheme();
            }
        }
        return selectedTheme;
    }

    /**
     * Compares name with both entry names of each pair and returns the matching style id, dark or
     * light; -1 when none matches.
     */
    static int findThemeId(Context context, String name) {
        for (ThemePair entry : themePairs) {
            String darkThemeName = context.getResources().getResourceEntryName(entry.getDarkTheme());
            String lightThemeName =
                    context.getResources().getResourceEntryName(entry.getLightTheme());
            if (darkThemeName.equals(name)) {
                return entry.getDarkTheme();
            } else if (lightThemeName.equals(name)) {
                return entry.getLightTheme();
            }
        }
        return -1;
    }

    private void buildDialog() {
        setTitle(R.string.select_color);

        int padding = UiUtils.dpToPx(20);

        TextView darkThemeTitle = new TextView(getContext());
        darkThemeTitle.setText(R.string.pref_theme_dark);
        darkThemeTitle.setPadding(padding, padding, padding, 0);
        darkThemeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        darkSwitch = new Switch(getContext());
        // Set before the listener is attached, so this starting state does not trigger a save.
        if (!ThemePreference.isLightTheme(getContext(), initialTheme)) {
            darkSwitch.setChecked(true);
        }
        // Flipping the switch saves at once and closes, using the swatch currently selected. With
        // none selected yet, the next tapped swatch is saved with the switch's choice.
        darkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (selectedSwatch != null) saveTheme();
            }
        });

        LinearLayout titleView = new LinearLayout(getContext());
        titleView.addView(darkThemeTitle);
        titleView.addView(darkSwitch);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(titleView);
        contentLayout.addView(buildSwatchGrid());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Content is 70% of the screen width, and the height wraps.
        int width = (int) (0.7 * dm.widthPixels);
        setContentView(contentLayout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private GridView buildSwatchGrid() {
        int padding = UiUtils.dpToPx(15);
        SwatchGridView result = new SwatchGridView(getContext());
        result.setPadding(padding, padding, padding, padding);
        result.setHorizontalSpacing(padding);
        result.setVerticalSpacing(padding);
        boolean largeScreen = UiUtils.isLargeScreen(getContext()) || UiUtils.isLandscape(getContext());
        // Seven columns on large screens or in landscape, otherwise four. With six swatches that
        // gives one row of six, or a row of four over a row of two.
        result.setNumColumns(largeScreen ? 7 : 4);
        result.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        List<ImageView> swatchViews = new ArrayList<>();
        for (int themeId : lightThemeIds) {
            ImageView swatchView = createSwatch(themeId);
            // The light style's entry name; saveTheme reads it back from the tag.
            swatchView.setTag(getThemeName(themeId));
            swatchViews.add(swatchView);
        }
        SwatchAdapter adapter = new SwatchAdapter(swatchViews);
        result.setAdapter(adapter);
        return result;
    }

    private SwatchView createSwatch(int themeId) {
        int color = ThemePreference.resolveAccentColor(getContext(), themeId);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setShape(GradientDrawable.OVAL);
        SwatchView shapeView = new SwatchView(getContext());
        // The swatch for currentTheme gets a centered, black-tinted checkmark and is remembered as
        // selectedSwatch, so flipping the switch can save straight away.
        if (currentTheme == themeId) {
            selectedSwatch = shapeView;
            shapeView.setImageResource(R.drawable.ic_checked);
            shapeView.setScaleType(ImageView.ScaleType.CENTER);
            shapeView.setColorFilter(Color.BLACK);
        }
        shapeView.setBackgroundDrawable(background);
        shapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap saves immediately; the checkmark is not moved because the dialog closes.
                selectedSwatch = (SwatchView) view;
                saveTheme();
            }
        });
        return shapeView;
    }

    private String getThemeName(int themeId) {
        return getContext().getResources().getResourceEntryName(themeId);
    }

    private void saveTheme() {
        // Requires selectedSwatch to be non-null; both callers guarantee this.
        String theme = (String) selectedSwatch.getTag();
        // Swatches carry light theme names; with the dark switch on, store the paired dark theme
        if (darkSwitch.isChecked()) {
            // Example: with the switch on and the Green swatch tapped, findThemeId returns the
            // light Green id, the matching pair supplies the dark Green id, and that style's entry
            // name replaces theme.
            int lightTheme = findThemeId(getContext(), theme);
            for (ThemePair entry : themePairs) {
                if (entry.getLightTheme() == lightTheme) {
                    theme = getThemeName(entry.darkTheme);
                }
            }
        }
        // The same key that ThemePreference.getSelectedThemeId reads; the listener then receives
        // the final light or dark name.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString("pref_theme_name", theme).apply();
        if (listener != null) {
            listener.onThemeSelected(theme);
        }
        dismiss();
    }

    void setListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    interface OnThemeSelectedListener {
        void onThemeSelected(String themeName);
    }

    // Grid that measures its full height so all rows are shown
    private class SwatchGridView extends GridView {
        public SwatchGridView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The largest AT_MOST height lets the grid report the height of all its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST));
        }
    }

    // Square swatch: height follows width
    @SuppressLint("AppCompatCustomView")
    private class SwatchView extends ImageView {
        public SwatchView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class SwatchAdapter extends BaseAdapter {

        List<ImageView> items;

        SwatchAdapter(List<ImageView> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return items.get(i);
        }
    }

    /**
     * Immutable pair of a light style id and its dark partner.
     */
    public static class ThemePair {
        private final int lightTheme;
        private final int darkTheme;

        ThemePair(int lightTheme, int darkTheme) {
            this.lightTheme = lightTheme;
            this.darkTheme = darkTheme;
        }

        public int getLightTheme() {
            return lightTheme;
        }

        public int getDarkTheme() {
            return darkTheme;
        }
    }
}
