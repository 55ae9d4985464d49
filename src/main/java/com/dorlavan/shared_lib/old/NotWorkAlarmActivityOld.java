/*
 * Shows a help screen about alarms that do not fire, built entirely in code rather than from a
 * layout. The title comes from the extraBeforeText intent extra and the body is a fixed string. On
 * API 23 and later, a themed button opens the system battery optimization settings. The options
 * menu offers back and the shared feedback mail from AboutActivityOld.
 */
package com.dorlavan.shared_lib.old;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.smallclass.ThemeButton;

public class NotWorkAlarmActivityOld extends AppCompatActivity {

    /**
     * Intent extra key whose string becomes the screen title.
     */
    public static String extraBeforeText = "extra_before_text";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SettingsActivity.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferenceOld.applyTheme(this);

        Bundle extras = getIntent().getExtras();
        String title = "";

        // Without the extra the title stays an empty string.
        if (extras != null && extras.containsKey(extraBeforeText))
            title = extras.getString(extraBeforeText);

        setTitle(title);

        TextView t = new TextView(this);
        t.setText(R.string.pref_not_work_alarm);
        // The one-argument setTextAppearance exists only from API 23, so older devices use the
        // deprecated Context form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            t.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            t.setTextAppearance(android.R.style.TextAppearance_Medium);
        }

        // 5 dp converted to pixels, reused for the layout padding and the icon-to-text gap.
        int paddingPix = UiUtils.dpToPx(5);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(paddingPix, paddingPix, paddingPix, paddingPix);
        layout.addView(t);

        // The button is added only where ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS exists, API
        // 23 and up, matching the RequiresApi on its click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ThemeButton b = new ThemeButton(this);
            b.setAllCaps(false);
            b.setText(R.string.optimization_settings);
            b.setGradientBackground(ThemePreferenceOld.getActionBarColor(this));
            b.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            });
            int dim = UiUtils.dpToPx(20);
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is given 20
            // by 20 dp bounds here. Without setBounds it would be drawn with empty bounds.
            Drawable drwBattery = getResources().getDrawable(R.drawable.ic_menu_settings);
            drwBattery.setBounds(0, 0, dim, dim);
            b.setCompoundDrawables(drwBattery, null, null, null);
            b.setCompoundDrawablePadding(paddingPix);
            // The button wraps its width, is 40 dp tall and sits 10 dp below the text.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(40));
            p.setMargins(0, UiUtils.dpToPx(10), 0, 0);
            layout.addView(b, p);
        }

        // The ScrollView keeps the text reachable when it is taller than the screen.
        ScrollView scrollLayout = new ScrollView(this);
        scrollLayout.addView(layout);
        setContentView(scrollLayout);
        // Runs after setContentView, in the same order AboutActivityOld uses.
        BaseThemeActivity.applyTheme(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_not_work_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and menu_email opens the same feedback mail as the About screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_email) {
            AboutActivityOld.sendFeedbackEmail(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
