/*
 * Checks two-way note sync with Drive as started by pull-to-refresh on the notes list. swipeSync
 * fires the refresh listener, runs the SyncService it starts, then polls the DriveClient until its
 * state is WORK_FINISHED, idling the main looper so posted work runs. The Drive copy is a SQLite
 * file under the app's files directory, which the test opens directly to read results and to plant
 * Drive-side edits with chosen date_modified values. notes() turns a notes table into a sorted
 * title-to-description map so each database compares as one string.
 */
package com.dorlavan.notepad.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dorlavan.notepad.MainActivity;
import com.dorlavan.notepad.NotesDatabaseHelper;
import com.dorlavan.notepad.R;
import com.dorlavan.notepad.TestSupport;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.shared_lib.old.DriveClient;
import com.google.android.gms.analytics.h;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Calls TestSupport.reset after every test, as the sync test changes notes and Drive state.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Swipes down on the list and runs the started SyncService until the Drive client is done. */
    private static void swipeSync(MainActivity activity) throws InterruptedException {
        // mListener is the private refresh listener of SwipeRefreshLayout; calling onRefresh on it
        // acts as the swipe.
        SwipeRefreshLayout layout = activity.findViewById(R.id.sync);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        Intent intent = shadowOf(activity).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command with id 1.
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        // The shared client must exist once the service has started, or client is null in the
        // loop. The loop waits up to 1000 rounds of 10 ms, about 10 seconds.
        DriveClient client = DriveClient.peekInstance();
        for (int i = 0; i < 1000 && client.getState() != DriveClient.DriveState.WORK_FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop lets the last main-thread callbacks run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DriveClient.DriveState.WORK_FINISHED, client.getState());
        // The stopped service no longer observes the client: only the list does.
        assertEquals(1, client.countObservers());
        assertFalse(layout.isRefreshing());
    }

    /** title -> description, or "deleted" for a row marked deleted. */
    private static Map<String, String> notes(SQLiteDatabase db) {
        // TreeMap sorts titles so toString is stable, e.g. {four=4, one=1, three=3, two=2}; a row
        // with a non-null date_deleted maps to deleted. With duplicate titles the last row read
        // wins.
        Map<String, String> result = new TreeMap<>();
        Cursor c = db.query("notes", new String[]{"title", "description", "date_deleted"}, null, null, null, null, null);
        while (c.moveToNext()) result.put(c.getString(0), c.isNull(2) ? c.getString(1) : "deleted");
        c.close();
        return result;
    }

    /**
     * Changes one column of the Drive row with that title and dates the change through
     * date_modified; value is stored as a string, so a long date goes in as its decimal text.
     */
    private static void editDrive(SQLiteDatabase drive, String title, String column, Object value, long modified) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        values.put("date_modified", modified);
        drive.update("notes", values, "title = ?", new String[]{title});
    }

    @Test
    public void swipeDownMergesNotesWithDriveBothWays() throws Exception {
        // The first sync copies these four notes to the Drive database.
        Note one = TestSupport.note("one", "1", "");
        TestSupport.note("two", "2", "");
        Note three = TestSupport.note("three", "3", "");
        Note four = TestSupport.note("four", "4", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ads are unpaid here, so the ad container shows.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.adView).getParent()).getVisibility());

        swipeSync(activity);
        assertTrue(h.sent.get(h.sent.size() - 1).get("&ea").startsWith("SwipeRefreshLayout"));
        // The Drive database is a file under files/drive, opened writable so the test can plant
        // Drive-side edits.
        File driveFile = new File(TestSupport.context().getFilesDir(), "drive/notepad_server.db");
        SQLiteDatabase drive = SQLiteDatabase.openDatabase(driveFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals("{four=4, one=1, three=3, two=2}", notes(drive).toString());

        // Local: edit one and four, delete three. Drive: edit two and three (before that delete),
        // delete four (after the local edit).
        long now = System.currentTimeMillis();
        // The Drive edit of two is dated a minute after now, so it replaces the local text;
        // three's Drive edit is a minute before its local delete at now, so the delete wins.
        one.description = "1 local";
        NotesDatabaseHelper.updateNote(TestSupport.context(), one);
        four.description = "4 local";
        NotesDatabaseHelper.updateNote(TestSupport.context(), four);
        ContentValues deleted = new ContentValues();
        deleted.put("date_deleted", now);
        // A local delete sets date_deleted to now on three's row, found by _id, instead of
        // removing the row.
        NotesDatabaseHelper.updateNotes(TestSupport.context(), deleted, "_id = " + three.id);
        editDrive(drive, "two", "description", "2 drive", now + 60000);
        editDrive(drive, "three", "description", "3 drive", now - 60000);
        // For four, date_deleted is a minute after now while date_modified is a minute before, and
        // the results show the delete wins over the local edit.
        editDrive(drive, "four", "date_deleted", now + 60000, now - 60000);
        // Closed so the next sync sees the planted edits in the file.
        drive.close();

        swipeSync(activity);
        drive = SQLiteDatabase.openDatabase(driveFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Drive keeps deleted rows and marks them.
        assertEquals("{four=deleted, one=1 local, three=deleted, two=2 drive}", notes(drive).toString());
        drive.close();
        // Locally only the two live notes are left: rows deleted on either side are gone.
        SQLiteDatabase local = NotesDatabaseHelper.getDatabase(TestSupport.context());
        assertEquals("{one=1 local, two=2 drive}", notes(local).toString());
        // Pairs with getDatabase above.
        NotesDatabaseHelper.releaseDatabase();
    }
}
