/*
 * Drives the lock screen through Robolectric from both places that start it: a settings entry that
 * sets, changes or removes the lock, and the notes list, which opens it when a password is stored.
 * Helpers build the LockActivity from the intent the previous activity started, type a PIN and
 * press the confirm button, or send touch events to the pattern view and read its display mode by
 * reflection. The stored password is kept in default shared preferences under password_app and is
 * read back through LockActivity.decrypt.
 */
package com.dorlavan.notepad.smallactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlavan.notepad.MainActivity;
import com.dorlavan.notepad.PreferencesActivity;
import com.dorlavan.notepad.R;
import com.dorlavan.notepad.TestSupport;
import com.dorlavan.shared_lib.smallclass.EditTextMicLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * The tests write the lock password into shared preferences, so TestSupport.reset is called
     * after each one.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Pops the last intent the activity started, checks it targets LockActivity and builds the
     * lock screen from that same intent, so it gets whatever the caller put in it. Robolectric
     * consumes the started-activity queue, so a second call on the same activity sees the
     * following start. If nothing was started, intent is null and the call throws before the
     * assert.
     */
    private static LockActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    /** Changes (value) or clicks (null) a lock entry of the settings and opens the lock screen it starts. */
    private static LockActivity fromSettings(String key, String value) {
        // The settings fragment is found by its tag settings_tag, so it must be attached once
        // setup returns. In these tests value 1 leads to PIN entry and value 0 to pattern drawing.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference p = ((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_tag"))
                .findPreference(key);
        // A null value is a plain click, as used for pref_disable_lock; otherwise the change
        // listener gets the value.
        if (value == null) p.getOnPreferenceClickListener().onPreferenceClick(p);
        else p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        return next(settings);
    }

    /**
     * Puts the text into the field inside EditTextMicLayout, then clicks back_note_btn, which the
     * tests use as the confirm button for a PIN.
     */
    private static void pin(LockActivity lock, String text) {
        ((EditTextMicLayout) lock.findViewById(R.id.pin_text_layout)).getEdit().setText(text);
        lock.findViewById(R.id.back_note_btn).performClick();
    }

    /**
     * The status line holds prompts such as the pattern confirmation text and the wrong-PIN error.
     */
    private static String status(LockActivity lock) {
        return ((TextView) lock.findViewById(R.id.status_text_view)).getText().toString();
    }

    /**
     * Draws the cells (row * 3 + column) on the pattern view and lifts the finger. A quick stroke
     * sends its moves as one event, the earlier points as its history, as Android batches them.
     */
    private static Object draw(LockActivity lock, boolean quick, int... cells) throws Exception {
        // Coordinates come from the view's width and height, so it must be laid out; a hidden
        // pattern view fails this assert.
        View v = lock.findViewById(R.id.patternView);
        assertEquals(View.VISIBLE, v.getVisibility());
        MotionEvent event = null;
        for (int c : cells) {
            // Each cell maps to the centre of a 3x3 slot: cell 7 is row 2, column 1, so x = width
            // * 3/6 and y = height * 5/6, while cell 0 is at width/6, height/6.
            float x = v.getWidth() * (c % 3 * 2 + 1) / 6f, y = v.getHeight() * (c / 3 * 2 + 1) / 6f;
            // In quick mode, once a MOVE exists, later cells are added as batched samples of it
            // instead of new events, so earlier points become its history.
            if (quick && event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                event.addBatch(0, x, y, 1, 1, 0);
                continue;
            }
            // The pending event is sent only when the next one is built, so the last one is left
            // for the dispatch after the loop; the first cell makes a DOWN, each later unbatched
            // one a MOVE.
            if (event != null) v.dispatchTouchEvent(event);
            event = MotionEvent.obtain(0, 0, event == null ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
        }
        // At least one cell is needed, or event is still null here.
        v.dispatchTouchEvent(event);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // displayMode is private in MaterialLockView, so it is read by reflection; the tests
        // compare the result with DisplayMode.Wrong or DisplayMode.Correct.
        Field mode = MaterialLockView.class.getDeclaredField("displayMode");
        mode.setAccessible(true);
        return mode.get(v);
    }

    /**
     * An empty string means no password is stored.
     */
    private static String password() {
        return PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("password_app", "");
    }

    @Test
    public void pinIsSetThenAskedAtNextStart() {
        // A single PIN entry of 1234 is enough to store it, whereas a pattern is drawn twice.
        pin(fromSettings("pref_set_lock", "1"), "1234");
        assertEquals("1234", LockActivity.decrypt(password()));

        // A wrong PIN shows the error and leaves the list closed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a password stored, setting up MainActivity starts the lock screen at once.
        LockActivity lock = next(main);
        pin(lock, "0000");
        assertEquals(lock.getString(R.string.error_text_pin), status(lock));
        assertFalse(lock.isFinishing());
        // After a wrong PIN, back gives a result that, passed to MainActivity by hand through its
        // shadow, makes the list finish.
        lock.onBackPressed();
        shadowOf(main).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), null);
        assertTrue(main.isFinishing());

        // The right PIN opens it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lock = next(main);
        pin(lock, "1234");
        // The right PIN sets RESULT_OK and finishes, and the list stays open once it receives that
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
        shadowOf(main).receiveResult(lock.getIntent(), Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void patternIsDrawnTwiceThenChecked() throws Exception {
        // The first stroke, cells 0, 3, 6, 7 (down the left column, then one step right), asks for
        // confirmation.
        LockActivity lock = fromSettings("pref_set_lock", "0");
        draw(lock, false, 0, 3, 6, 7);
        assertEquals(lock.getString(R.string.text_confirm_lock_pattern), status(lock));
        // A different confirmation stroke shows Wrong and nothing is stored, so the password stays
        // empty.
        assertEquals(MaterialLockView.DisplayMode.Wrong, draw(lock, false, 0, 1, 2));
        assertEquals("", password());
        draw(lock, false, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());

        lock = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        // At unlock the prefix 0, 3, 6 does not match, while the full pattern sent as one quick
        // batched stroke does.
        assertEquals(MaterialLockView.DisplayMode.Wrong, draw(lock, false, 0, 3, 6));
        assertFalse(lock.isFinishing());
        assertEquals(MaterialLockView.DisplayMode.Correct, draw(lock, true, 0, 3, 6, 7));
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void changingTheLockTypeAsksForTheCurrentPasswordFirst() throws Exception {
        pin(fromSettings("pref_set_lock", "1"), "1234");
        // Switching to pattern first asks for the current PIN on the same screen: 0000 gives the
        // PIN error.
        LockActivity lock = fromSettings("pref_set_lock", "0");
        pin(lock, "0000");
        assertEquals(lock.getString(R.string.error_text_pin), status(lock));
        pin(lock, "1234");
        // Runs posted main-thread work so the pattern view is shown before draw, which asserts it
        // is visible.
        shadowOf(Looper.getMainLooper()).idle();
        draw(lock, false, 0, 3, 6, 7);
        draw(lock, false, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
        String pattern = LockActivity.decrypt(password());

        // Switching back to PIN asks for the current pattern; a wrong one keeps the pattern view
        // and leaves the stored pattern unchanged.
        lock = fromSettings("pref_set_lock", "1");
        assertEquals(MaterialLockView.DisplayMode.Wrong, draw(lock, false, 0, 1, 2));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.patternView).getVisibility());
        assertEquals(pattern, LockActivity.decrypt(password()));
    }

    @Test
    public void resetWithRightPasswordRemovesLock() {
        pin(fromSettings("pref_set_lock", "1"), "1234");
        // A wrong PIN such as 1 keeps the screen open; the right one finishes it and clears
        // password_app.
        LockActivity lock = fromSettings("pref_disable_lock", null);
        pin(lock, "1");
        assertFalse(lock.isFinishing());
        pin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("", password());

        // With no password the list opens at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the password empty, no lock screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void oldPasswordWithoutLockFlagIsDropped() {
        // Only password_app is written, without going through the settings entry; the lock screen
        // then returns RESULT_OK at once and clears the stored value.
        TestSupport.setPref("password_app", LockActivity.encrypt("1234"));
        LockActivity lock = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
        assertEquals("", password());
    }
}
