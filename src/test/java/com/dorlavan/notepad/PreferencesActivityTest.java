/*
 * Tests the settings screen and supplies static helpers that other test classes import to open
 * settings, click and choose entries, pick colours, wait for toasts and read the action bar's
 * colour. Each test reaches settings through the main list's drawer, changes entries, then checks
 * what the other screens show: the saved theme's type and bar colour, the list's layout, fonts and
 * colours, the editor's read-only mode, the screens that entries start, and a restart in the
 * chosen language. Shared test state is reset after every test.
 */
package com.dorlavan.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.old.AboutActivityOld;
import com.dorlavan.shared_lib.old.NotWorkAlarmActivityOld;
import com.dorlavan.shared_lib.old.SyncDescrActivityOld;
import com.dorlavan.shared_lib.old.ThemePickerDialog;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;
import com.google.android.gms.analytics.h;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so whatever TestSupport.reset undoes does not leak into the next
        // test.
        TestSupport.reset();
    }

    /** Opens the settings through the drawer's settings entry of the list. */
    static PreferencesActivity openSettings(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The drawer tap makes MainActivity start an intent, which Robolectric records; the
        // settings activity is built from that same intent.
        nav.getMenu().performIdentifierAction(R.id.menu_preferences, 0);
        return Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static PreferenceFragment fragment(Activity settings) {
        // The settings fragment is looked up by the tag "settings_tag", so every helper needs the
        // activity to have added it under that tag.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_tag");
    }

    static void click(Activity settings, String key) {
        PreferenceFragment f = fragment(settings);
        // performClick with the screen acts like a tap on the entry, and idling runs whatever the
        // tap posted.
        f.findPreference(key).performClick(f.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks entry {@code index} of a list preference's dialog. */
    static void choose(Activity settings, String key, int index) {
        click(settings, key);
        // The click opened the list dialog; the entry is then picked by its position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a colour entry's picker, sets the colour if one is given, and takes it. */
    static void pickColor(Activity settings, String key, Integer color) {
        click(settings, key);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With null the picker keeps its starting colour, which shows what reopening starts from.
        if (color != null) picker.setColor(color);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** UiUtils shows each toast from a thread of its own: waits for the count-th one. */
    static String toast(int count) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds. The latest text is returned even if
        // the count was never reached, so a timeout shows up as a failed comparison.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() < count; i++) Thread.sleep(10);
        return ShadowToast.getTextOfLatestToast();
    }

    static int barColor(Activity activity) throws Exception {
        View bar = activity.findViewById(R.id.action_bar_container);
        // Reflection reads the bar container's private mBackground field, which must hold a
        // ColorDrawable for the cast to work.
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }

    @Test
    public void screensOpenInSavedThemeWithColouredActionBar() throws Exception {
        Class<?>[] screens = {MainActivity.class, PreferencesActivity.class, LockActivity.class,
                SyncDescrActivityOld.class, AboutActivityOld.class, NotWorkAlarmActivityOld.class};
        // Each row gives a theme name, the themeType attribute it must set, and its bar colour.
        String[][] themes = {{"ThemeAppBar_Purple", "dark", "#7B1FA2"}, {"ThemeAppBar_Light_Red", "light", "#F44336"}};
        for (String[] theme : themes) {
            TestSupport.setPref("pref_theme_name", theme[0]);
            int color = Color.parseColor(theme[2]);
            for (Class<?> screen : screens) {
                Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
                // The ThemeAttrs styleable read from each activity's own theme shows which theme
                // it applied.
                TypedArray attrs = activity.getTheme().obtainStyledAttributes(R.styleable.ThemeAttrs);
                // LockActivity keeps the manifest's theme: only its bars take the saved colour.
                if (screen != LockActivity.class)
                    assertEquals(screen + " " + theme[0], theme[1], attrs.getString(R.styleable.ThemeAttrs_themeType));
                assertEquals(screen + " " + theme[0], color, barColor(activity));
            }
        }
    }

    @Test
    public void settingsFromDrawerStoreValuesAndTheListFollows() throws Exception {
        TestSupport.folder("Alpha");
        String beta = TestSupport.folder("Beta");
        TestSupport.note("Loose", "milk", "");
        TestSupport.note("Filed", "draft", beta);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PreferencesActivity settings = openSettings(main);

        // Grid is turned off here, so the list turns linear; opening all notes makes both notes
        // count.
        click(settings, "pref_main_list_grid");
        click(settings, "pref_is_open_all_notes");
        // The second folder-sort entry puts Alpha first, and the tracking check below finds it
        // recorded as by_abc.
        choose(settings, "pref_sort_folders", 1);
        choose(settings, "pref_main_size_descr", 3);
        choose(settings, "pref_main_style_descr", 1);
        pickColor(settings, "pref_main_color_title", Color.RED);
        // reopened, the picker starts at the stored colour
        pickColor(settings, "pref_main_color_title", null);
        pickColor(settings, "pref_main_color_descr", Color.BLUE);
        click(settings, "pref_is_read_only_child");
        click(settings, "pref_font_type_descr");
        ListView fonts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The font dialog's row view at position 1 is built and tapped directly, which picks the
        // DejaVu Sans Mono font asserted later.
        fonts.getAdapter().getView(1, null, fonts).performClick();

        boolean tracked = false;
        // Scans the recorded maps for one whose "&ea" value is the folder-sort key and "&el" value
        // is by_abc; the |= keeps a match once found.
        for (Map<String, String> hit : h.sent)
            tracked |= "pref_sort_folders".equals(hit.get("&ea")) && "by_abc".equals(hit.get("&el"));
        assertTrue(tracked);

        // Pausing and resuming the list makes it take up the values stored while settings were
        // open.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(2, list.getAdapter().getItemCount());
        Menu folders = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.menu_folders).getSubMenu();
        assertEquals("Alpha", folders.getItem(0).getTitle().toString());
        TextView text = list.getChildAt(0).findViewById(R.id.note_descr);
        // The fourth size entry shows as 24 units of text size.
        assertEquals(24f, text.getTextSize(), 0.01f);
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) list.getChildAt(0).findViewById(R.id.note_title)).getCurrentTextColor());
        assertEquals("fonts/DejaVuSansMono.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());

        // Tapping the first card opens the editor, which builds from the recorded intent; the
        // read-only setting leaves its body without a key listener.
        list.getChildAt(0).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNull(((TextView) edit.findViewById(R.id.body)).getKeyListener());
    }

    @Test
    public void themeSyncAboutAndLockEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferencesActivity settings = openSettings(main);

        click(settings, "pref_theme_name");
        ThemePickerDialog picker = (ThemePickerDialog) ShadowDialog.getLatestDialog();
        // The green theme's swatch is found by its tag; the sync screen's bar colour below shows
        // it was stored.
        picker.getWindow().getDecorView().findViewWithTag("ThemeAppBar_Green").performClick();
        // A theme entry declared with a default stores that theme's name.
        fragment(settings).getPreferenceScreen().addPreference(new ThemePreferenceOld(settings, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pref_theme_declared")
                .addAttribute(android.R.attr.defaultValue, "ThemeAppBar_Purple").build()));
        assertEquals("ThemeAppBar_Purple", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("pref_theme_declared", ""));
        click(settings, "pref_show_sync_descr");
        Activity sync = Robolectric.buildActivity(SyncDescrActivityOld.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#388E3C"), barColor(sync));

        click(settings, "pref_disable_lock");
        // Turning off the lock shows "OK" as the first toast.
        assertEquals("OK", toast(1));
        // The second lock entry starts LockActivity with lock_type_password set to 1.
        choose(settings, "pref_set_lock", 1);
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(1, lock.getIntExtra("lock_type_password", -1));

        PreferenceFragment f = fragment(settings);
        PreferenceCategory other = (PreferenceCategory) f.findPreference("pref_other");
        Class<?>[] linked = {AboutActivityOld.class, NotWorkAlarmActivityOld.class};
        for (int i = 0; i < linked.length; i++) {
            // The first two entries of the pref_other category, in order, must start the screens
            // listed above.
            other.getPreference(i).performClick(f.getPreferenceScreen());
            assertEquals(linked[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void choosingALanguageRestartsTheListInItsLocale() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).toString());
        PreferencesActivity settings = openSettings(main);
        ListPreference language = (ListPreference) fragment(settings).findPreference("pref_language");
        // Only two languages are offered, so index 1 is English.
        assertEquals("[default, en]", Arrays.toString(language.getEntryValues()));
        choose(settings, "pref_language", 1);

        // Choosing a language finishes the list and starts a new one, which opens in English.
        assertTrue(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).toString());
    }
}
