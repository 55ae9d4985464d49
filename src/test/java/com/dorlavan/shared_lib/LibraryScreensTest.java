/*
 * Exercises screens and widgets of the shared library inside this app's Robolectric setup:
 * sign-out on the sync description screens, intents started by the about and battery screens, the
 * theme dialog and settings host, the thread behind a toast, the file chooser dialog, and small
 * views such as the translucent dialog, the mic text field and the add button's scroll behavior.
 * Many checks reach views by child position instead of id, so they depend on the order of children
 * in those layouts. TestSupport.reset runs after each test.
 */
package com.dorlavan.shared_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dorlavan.notepad.MainActivity;
import com.dorlavan.notepad.TestSupport;
import com.dorlavan.shared_lib.old.AboutActivityOld;
import com.dorlavan.shared_lib.old.FileChooser;
import com.dorlavan.shared_lib.old.NotWorkAlarmActivityOld;
import com.dorlavan.shared_lib.old.SyncDescrActivityOld;
import com.dorlavan.shared_lib.preference.SettingsActivity;
import com.dorlavan.shared_lib.preference.ThemePreference;
import com.dorlavan.shared_lib.smallclass.EditTextMicLayout;
import com.dorlavan.shared_lib.smallclass.TranslucentDialog;
import com.dorlavan.shared_lib.sync.SyncDescrActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Clicks a visible sign-out button, checks that it hides itself and leaves no last signed-in
     * account, and returns it.
     */
    private static View signOut(android.app.Activity screen) {
        View button = screen.findViewById(R.id.sign_out_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(screen));
        return button;
    }

    @Test
    public void syncDescriptionScreensSignOut() {
        // The old screen connects, which signs in; its button signs out.
        signOut(Robolectric.buildActivity(SyncDescrActivityOld.class).setup().get());
        // Opening the old screen again signs in once more, as the non-null account right after
        // shows.
        Robolectric.buildActivity(SyncDescrActivityOld.class).setup();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(TestSupport.context()));
        // The new screen signs out the same way, but opening it again does not sign in, so its
        // button stays hidden.
        signOut(Robolectric.buildActivity(SyncDescrActivity.class).setup().get());
        assertEquals(View.INVISIBLE, Robolectric.buildActivity(SyncDescrActivity.class).setup().get()
                .findViewById(R.id.sign_out_button).getVisibility());
    }

    @Test
    public void aboutAndBatteryScreensStartTheirIntents() {
        // Each click starts one activity, read back in order from the shadow's queue; share and
        // email are wrapped, so the intent to check is the one in EXTRA_INTENT.
        AboutActivityOld about = Robolectric.buildActivity(AboutActivityOld.class).setup().get();
        ShadowActivity shadow = shadowOf(about);
        about.findViewById(R.id.btnShare).performClick();
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorlavan.notepad",
                send.getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.btnPlayMarket).performClick();
        assertEquals("market://details?id=com.dorlavan.notepad", shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnTranslate).performClick();
        assertEquals(about.getString(R.string.link_translate_sheets), shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.menu_privacyPolicy);
        assertEquals(about.getString(R.string.link_privacy_policy), shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.menu_email);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(about.getString(R.string.developer_mail), mail.getData().getSchemeSpecificPart());
        // The subject ends with the app version in parentheses.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" (1.0)"));

        NotWorkAlarmActivityOld battery = Robolectric.buildActivity(NotWorkAlarmActivityOld.class).setup().get();
        ViewGroup content = battery.findViewById(android.R.id.content);
        // The battery button has no id here: it is the second child of the first layout inside the
        // root of the content view.
        LinearLayout layout = (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        layout.getChildAt(1).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(battery).getNextStartedActivity().getAction());
    }

    /**
     * Clicks the preference to open its dialog and returns the dialog's root; the tests treat
     * child 0 as a row with the dark switch at index 1 and child 1 as the swatch grid.
     */
    private static ViewGroup themeDialog(ThemePreference preference) {
        preference.onPreferenceClick(preference);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void settingsHostGetsToolbarWithThemeChosenInVariantDialog() {
        ThemePreference preference = new ThemePreference(TestSupport.context(), null);
        // The preference is built without attributes and given a view under a throwaway parent
        // before it is clicked.
        preference.getView(null, new LinearLayout(TestSupport.context()));
        // With no theme stored no swatch is selected: the dark switch waits for a colour.
        ((Switch) ((ViewGroup) themeDialog(preference).getChildAt(0)).getChildAt(1)).setChecked(true);
        // Checking dark with no swatch chosen leaves the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        GridView swatches = (GridView) themeDialog(preference).getChildAt(1);
        // The swatch at position 3 stores the light green theme name and closes the dialog.
        swatches.getAdapter().getView(3, null, swatches).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("AppTheme_Light_WithoutBar_Green", PreferenceManager
                .getDefaultSharedPreferences(TestSupport.context()).getString("pref_theme_name", ""));
        Switch dark = (Switch) ((ViewGroup) themeDialog(preference).getChildAt(0)).getChildAt(1);
        // Reopening and checking dark stores the dark variant of the same colour, with no second
        // swatch click.
        dark.setChecked(true);
        assertEquals("AppTheme_WithoutBar_Green", PreferenceManager
                .getDefaultSharedPreferences(TestSupport.context()).getString("pref_theme_name", ""));

        // The settings host shows a toolbar titled menu_settings, and its home item finishes it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.menu_settings),
                ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eachToastsThreadEndsOnceItsToastIsGone() throws Exception {
        // Threads alive before the toast are recorded so the new one can be found by its stack,
        // which runs a Looper loop with UiUtils in its frames; the search waits up to 300 rounds
        // of 10 ms, about 3 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        UiUtils.showToast(TestSupport.context(), "Saved");
        Thread toast = null;
        for (int i = 0; i < 300 && toast == null; i++) {
            Thread.sleep(10);
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String stack = Arrays.toString(thread.getValue());
                if (!before.contains(thread.getKey()) && stack.contains("UiUtils") && stack.contains("Looper.loop"))
                    toast = thread.getKey();
            }
        }
        // Advancing the main looper 4 seconds lets the toast go; join then waits up to 5 seconds,
        // and the test expects the thread to have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        toast.join(5000);
        assertFalse(toast.isAlive());
    }

    @Test
    public void fileChooserMakesAFolderBesideATappedFileAndHasNoUpAtTheRoot() throws Exception {
        // A bare Activity hosts the chooser, with a folder holding one file, a.txt.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "chooser");
        assertTrue(folder.mkdir() && new File(folder, "a.txt").createNewFile());
        new FileChooser(activity, FileChooser.FileChooserMode.fFileOpen, null).open(folder.getPath());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the first item, then the fourth button in the second child of the custom title,
        // which opens a name dialog.
        shadowOf(chooser).clickOnItem(0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(chooser).getCustomTitleView()).getChildAt(1);
        bar.getChildAt(3).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("new");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idle runs the posted work, the new folder sits in chooser, beside a.txt.
        assertTrue(new File(folder, "new").isDirectory());

        // In folder mode at the root, the first button of the bar is invisible, as nothing is
        // above /.
        new FileChooser(activity, FileChooser.FileChooserMode.fFolderChoose, null).open("/");
        bar = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).getChildAt(1);
        assertEquals(View.INVISIBLE, bar.getChildAt(0).getVisibility());
    }

    @Test
    public void smallWidgetsOfTheLibrary() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TranslucentDialog dialog = new TranslucentDialog(activity);
        dialog.setContentView(R.layout.list_footer_layout);
        dialog.show();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());

        EditTextMicLayout field = new EditTextMicLayout(activity);
        boolean[] cleared = {false};
        field.setBtnClearListener(() -> cleared[0] = true);
        field.setText("text");
        // The clear button is child 1: it empties the text and calls the clear listener.
        field.getChildAt(1).performClick();
        assertEquals("", field.getText());
        assertTrue(cleared[0]);
        // With a recognizer, a field with the mic asked for in a themed wrapper of the screen gets
        // no mic, as only an activity can start the recognizer.
        TestSupport.addSpeechRecognizer();
        EditTextMicLayout themed = new EditTextMicLayout(new ContextThemeWrapper(activity, R.style.AppTheme_Light_WithoutBar_Blue),
                Robolectric.buildAttributeSet().addAttribute(R.attr.mic_enable, "true").build());
        // Index 1 holds the clear icon rather than a mic.
        assertEquals("icon_clear", themed.getChildAt(1).getTag());

        FloatingActionButton fab = activity.findViewById(R.id.main_btn_add);
        CoordinatorLayout root = activity.findViewById(R.id.main_root_view);
        // The add button's behavior comes from its CoordinatorLayout params and starts only on
        // vertical nested scrolls.
        CoordinatorLayout.Behavior<FloatingActionButton> behavior =
                ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();
        assertFalse(behavior.onStartNestedScroll(root, fab, root, root, ViewCompat.SCROLL_AXIS_HORIZONTAL, 0));
        assertTrue(behavior.onStartNestedScroll(root, fab, root, root, ViewCompat.SCROLL_AXIS_VERTICAL, 0));
        // A scroll of 10 pixels down gives a positive translation once the looper runs the
        // animation for 1 second; a scroll of 10 up brings it back to exactly 0.
        behavior.onNestedScroll(root, fab, root, 0, 10, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.getTranslationY() > 0);
        behavior.onNestedScroll(root, fab, root, 0, -10, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, fab.getTranslationY(), 0f);
    }
}
