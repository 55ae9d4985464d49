/*
 * Holds the helpers the Robolectric tests share: the application context, saving notes and folders
 * through the app's own database helper, writing default preferences, and registering a speech
 * recognizer with the shadow package manager. reset() must run after each test, because the
 * database helper and some library state are static and would otherwise leak from one test into
 * the next.
 */
package com.dorlavan.notepad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;

import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.shared_lib.ActivityHelper.BillingHelper;
import com.google.android.gms.analytics.h;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** Shared test data and the reset of the app's static state between tests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        // Returns Robolectric's application, which is rebuilt for each test, so a context must not
        // be kept across tests.
        return RuntimeEnvironment.getApplication();
    }

    /** Closes the shared database helper and clears the stand-ins' static state. */
    public static void reset() throws Exception {
        // The helper's single instance sits in a private static field, so reflection is used to
        // reach it. It is closed before the field is nulled, so the next test's first call builds
        // a new helper against that test's fresh database instead of reusing a closed or stale
        // one.
        Field field = NotesDatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        NotesDatabaseHelper helper = (NotesDatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
        BillingHelper.setOwned();
        h.sent.clear();
    }

    /** Saves a note through the app's own helper and returns it with its id. */
    public static Note note(String title, String text, String folderUuid) {
        Note note = new Note();
        note.title = title;
        note.description = text;
        note.folderUuid = folderUuid;
        // The id is known only after saveNote returns it. Callers later pass this id to SQL
        // selections such as "_id = " plus the id.
        note.id = NotesDatabaseHelper.saveNote(context(), note);
        return note;
    }

    public static String folder(String name) {
        // Returns the string that saveFolder gives back. Tests use it as the folder uuid, both on
        // notes and in the "uuid_folder" selection.
        return NotesDatabaseHelper.saveFolder(context(), name, "");
    }

    /** Registers an activity that answers the speech recognition intent. */
    public static void addSpeechRecognizer() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        // With one ResolveInfo added for ACTION_RECOGNIZE_SPEECH, a package-manager query for that
        // intent finds an activity. The voice-input menu entry can then start it.
        Shadows.shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    public static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context()).edit();
        // Booleans and Integers keep their types. Any other value, including a Long or null, is
        // stored as its String.valueOf text, so null becomes "null".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, String.valueOf(value));
        // commit() writes synchronously, so an activity built right after this call already reads
        // the value.
        editor.commit();
    }
}
