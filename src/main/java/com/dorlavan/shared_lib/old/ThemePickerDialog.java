/*
 * Shows a dialog of round color swatches, one per app-bar theme, split into a light grid and a
 * dark grid, and records the theme the user taps. The constructor builds everything at once.
 * buildContent adds a heading and a grid for each requested section, buildThemeGrid sorts the
 * styles by their themeType attribute, and createSwatch makes each clickable swatch, tagged with
 * its style's resource entry name. A tap stores that name under "pref_theme_name" in the default
 * shared preferences, calls the listener if one is set, then dismisses the dialog.
 */
package com.dorlavan.shared_lib.old;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemePickerDialog extends Dialog {

    /**
     * This order is the order swatches appear within a grid; whether a style lands in the light or
     * the dark grid depends only on its themeType attribute.
     */
    private static final int[] appBarThemeIds = {
            R.style.ThemeAppBar_Purple,
            R.style.ThemeAppBar_Purple_blue,
            R.style.ThemeAppBar_Blue,
            R.style.ThemeAppBar_Green,
            R.style.ThemeAppBar_Red,
            R.style.ThemeAppBar_Grey,
            R.style.ThemeAppBar_Brown,
            R.style.ThemeAppBar_Black,
            R.style.ThemeAppBar_Cyan,
            R.style.ThemeAppBar_Light_Purple,
            R.style.ThemeAppBar_Light_Purple_blue,
            R.style.ThemeAppBar_Light_Blue,
            R.style.ThemeAppBar_Light_Green,
            R.style.ThemeAppBar_Light_Brown,
            R.style.ThemeAppBar_Light_Grey,
            R.style.ThemeAppBar_Light_Pink,
            R.style.ThemeAppBar_Light_Red,
            R.style.ThemeAppBar_Light_Orange,
            R.style.ThemeAppBar_Light_Magenta,
            R.style.ThemeAppBar_Light_Black,
            R.style.ThemeAppBar_Light_Cyan,
    };
    /**
     * Style id that gets a cyan ring; compared by id against each entry of appBarThemeIds.
     */
    private int selectedTheme;
    private OnThemeSelectedListener listener;

    /**
     * An empty filter shows both sections, and "light" or "dark" shows just that one. Any other
     * value fails both checks in buildContent, which leaves the dialog with no sections.
     */
    public ThemePickerDialog(Context context, int selectedTheme, String filter) {
        super(context);
        this.selectedTheme = selectedTheme;
        buildContent(filter.isEmpty() ? null : filter);
    }

    /**
     * Linear search comparing each style's resource entry name with name, so it reverses the tag
     * stored on a tap. Returns -1 when nothing matches, including names of styles outside
     * appBarThemeIds.
     */
    public static int findThemeIdByName(Context context, String name) {
        for (int id : appBarThemeIds) {
            if (context.getResources().getResourceEntryName(id).equals(name)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Every style with a themeType gets a swatch, but only those typed "light" (when light is
     * true) or "dark" (when false) are kept; styles without the attribute are skipped entirely.
     */
    private GridView buildThemeGrid(boolean light) {
        int padding = UiUtils.dpToPx(15);
        SwatchGridView result = new SwatchGridView(getContext());
        result.setPadding(padding, padding, padding, padding);
        result.setHorizontalSpacing(padding);
        result.setVerticalSpacing(padding);
        // Seven columns on large screens or in landscape, four otherwise. STRETCH_COLUMN_WIDTH
        // shares out the spare width, and SwatchView then makes each swatch as tall as its column
        // is wide.
        boolean largeScreen = UiUtils.isLargeScreen(getContext()) || UiUtils.isLandscape(getContext());
        result.setNumColumns(largeScreen ? 7 : 4);
        result.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        List<ImageView> swatchViews = new ArrayList<>();
        for (int themeId : appBarThemeIds) {
            TypedArray ta = ThemePreferenceOld.obtainThemeAttrs(getContext(), themeId);
            String themeType = ta.getString(R.styleable.ThemeAttrs_themeType);
            if (themeType != null) {
                ImageView item = createSwatch(themeId);
                item.setTag(getContext().getResources().getResourceEntryName(themeId));
                // && binds tighter than ||, so this reads (light and "light") or (not light and
                // "dark").
                if (light && themeType.equals("light") || !light && themeType.equals("dark")) {
                    swatchViews.add(item);
                }
            }
            // Recycled on every pass, including when themeType is null.
            ta.recycle();
        }
        SwatchAdapter adapter = new SwatchAdapter(swatchViews);
        result.setAdapter(adapter);
        return result;
    }

    /**
     * Fill comes from the theme's action-bar color; only the swatch whose id equals selectedTheme
     * gets the 3dp cyan stroke.
     */
    private SwatchView createSwatch(int themeId) {
        int color = ThemePreferenceOld.getActionBarColor(getContext(), themeId);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setShape(GradientDrawable.OVAL);
        if (selectedTheme == themeId) {
            bg.setStroke(UiUtils.dpToPx(3), Color.CYAN);
        }
        SwatchView result = new SwatchView(getContext());
        result.setBackgroundDrawable(bg);
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the resource entry name, so the preference holds a name rather than a
                // numeric id. apply() updates the in-memory preferences at once and writes to disk
                // in the background.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putString("pref_theme_name",
                                (String) v.getTag()).apply();
                if (listener != null) {
                    listener.onThemeSelected((String) v.getTag());
                }
                dismiss();
            }
        });
        return result;
    }

    /**
     * The sections sit inside a ScrollView, which is why SwatchGridView reports its full height.
     */
    private void buildContent(String filter) {
        setTitle(R.string.select_color);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());

        if (filter == null || filter.equals("light")) {
            TextView lightTheme = new TextView(getContext());
            lightTheme.setPadding(UiUtils.dpToPx(20), 0, 0, 0);
            lightTheme.setText(R.string.pref_theme_light);
            lightTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contentLayout.addView(lightTheme);
            contentLayout.addView(buildThemeGrid(true));
        }

        if (filter == null || filter.equals("dark")) {
            TextView darkTheme = new TextView(getContext());
            darkTheme.setPadding(UiUtils.dpToPx(20), 0, 0, 0);
            darkTheme.setText(R.string.pref_theme_dark);
            darkTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contentLayout.addView(darkTheme);
            contentLayout.addView(buildThemeGrid(false));
        }

        scrollView.addView(contentLayout);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Content is 70% of the screen width, for example (int) (0.7 * 1080) = 756 px on a 1080 px
        // wide display; the height wraps the content.
        int width = (int) (0.7 * dm.widthPixels);
        setContentView(scrollView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnThemeSelectedListener {
        void onThemeSelected(String themeName);
    }

    // Grid that measures its full height so all rows show inside a scrolling parent
    private class SwatchGridView extends GridView {
        public SwatchGridView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can hold, so with AT_MOST the
            // grid may take the height of every row.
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
            // Square bounds make the oval background draw as a circle.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * Serves the prebuilt swatch views: convertView is ignored and each position always returns
     * the same view, so every swatch keeps its tag and click listener.
     */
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
}
