/*
 * Robolectric tests that drive the settings screen's export and import entries against a temporary
 * folder. The settings helper mounts emulated external storage, grants the write permission and
 * stores the temporary root as the last backup path, so the folder chooser opens on that root. The
 * ok helper confirms the latest dialog and drains the main looper. Each test then checks either
 * the files written or the rows restored into the database, and reads toasts through the shared
 * waiting helper. Shared test state is reset after every test.
 */
package com.dorlavan.notepad;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.dorlavan.notepad.PreferencesActivityTest.click;
import static com.dorlavan.notepad.PreferencesActivityTest.openSettings;
import static com.dorlavan.notepad.PreferencesActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * One constant serves both for granting the permission and for checking which permission was
     * requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * JUnit gives each test a fresh root that it deletes afterwards; that root is both the backup
     * target and the restore source.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so whatever TestSupport.reset undoes cannot leak into the next
        // test.
        TestSupport.reset();
    }

    /** Settings opened from the list, storage mounted and held, the last path set. */
    private PreferencesActivity settings(File lastPath) {
        // Storage must read as mounted before the activity opens, or export and import cannot
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Stored before the list opens, so the chooser starts on the temporary root and a single
        // confirm picks it without any navigation.
        TestSupport.setPref("pref_last_path_backup", lastPath.getPath());
        // setup() runs the full start-up lifecycle; openSettings then follows the drawer's
        // settings entry from the list.
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void ok() {
        // Presses the positive button of the most recent dialog, then runs the posted work so its
        // results exist before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File file) throws Exception {
        // Decodes as UTF-8 so the comparison does not depend on the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        // FileWriter encodes with the platform default charset; every text written here is plain
        // ASCII, so read gets it back byte for byte.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void storagePermissionHeldOpensChooserAtOnceRefusedShowsError() throws Exception {
        // The permission is not granted here, so the first click has to ask for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, "pref_export_all_data");
        // No dialog yet: the click requested the permission instead of opening the chooser.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The result callback below must send back this same request code to be handled.
        assertEquals(123, shadowOf(settings).getLastRequestedPermission().requestCode);
        // Simulates the user refusing; the activity answers with an error toast.
        settings.onRequestPermissionsResult(123, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Error: Access was denied", toast(1));

        // Once the permission is held, the second click skips the request and opens the chooser
        // straight away.
        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        click(settings, "pref_export_all_data");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        ArrayList<View> title = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // exactly one match means the title is shown once.
        chooser.getWindow().getDecorView().findViewsWithText(title, "Choose a folder", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    @Test
    public void backupWritesEachLiveNoteIntoATimestampedFolder() throws Exception {
        // The note in Work and a note with a slash in its title check how folder names and file
        // names are written.
        String work = TestSupport.folder("Work");
        TestSupport.note("Shop", "Milk", "");
        long report = TestSupport.note("Re/port", "draft\nline", work).id;
        // Setting is_del to 1 trashes Gone, so the backup must leave it out.
        ContentValues deleted = new ContentValues();
        deleted.put("is_del", 1);
        NotesDatabaseHelper.updateNotes(TestSupport.context(), deleted,
                "_id = " + TestSupport.note("Gone", "x", "").id);
        PreferencesActivity settings = settings(temp.getRoot());

        click(settings, "pref_export_all_data");
        ok();

        // A single new entry in the root is the timestamped folder that holds the notes.
        File[] stamped = temp.getRoot().listFiles();
        assertEquals(1, stamped.length);
        // Four digits, two, two, an underscore, then six digits.
        assertTrue(stamped[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d{6}"));
        // Two files, not three: the trashed note is skipped.
        assertEquals(2, stamped[0].list().length);
        // Each file is named title_(id).txt and starts with a header line of key=value fields,
        // each set off by <***>. The body follows after a newline. A note outside any folder has
        // no folder_name field.
        assertEquals("<***>type=0<***>title=Shop<***>bg_color=0<***>is_important=0<***>\nMilk",
                read(new File(stamped[0], "Shop_(1).txt")));
        // The slash in the title becomes an underscore in the file name, while the header keeps
        // the title unchanged and adds the folder's name.
        assertEquals("<***>type=0<***>title=Re/port<***>bg_color=0<***>is_important=0<***>folder_name=Work\ndraft\nline",
                read(new File(stamped[0], "Re_port_(" + report + ").txt")));
        assertEquals("Backup created", toast(1));
    }

    @Test
    public void restoreMakesANoteOfEveryTextFileAndReportsAnUnlistableFolder() throws Exception {
        String work = TestSupport.folder("Work");
        // Work exists only as a deleted folder, so restoring a note that names Work exercises how
        // a deleted folder of that name is treated.
        NotesDatabaseHelper.deleteFolder(TestSupport.context(), work);
        write(temp.newFile("a.txt"), "<***>type=1<***>title=Trip<***>bg_color=5<***>is_important=1<***>folder_name=Work\nsocks\nhat");
        write(temp.newFile("b.txt"), "<***>type=0<***>title=Idea<***>bg_color=7<***>is_important=0<***>folder_name=Home\nnew");
        // A .txt file without a header still becomes a note: its title is the file name without
        // the extension and its whole text becomes the description.
        write(temp.newFile("Plain.txt"), "hello\nworld");
        // Only .txt files are read, so this one is ignored.
        write(temp.newFile("skip.md"), "not a note");
        // A directory whose name ends in .txt is not a note file and is skipped.
        temp.newFolder("sub.txt");
        PreferencesActivity settings = settings(temp.getRoot());

        click(settings, "pref_import_all_data");
        ok();

        // A left join keeps notes without a folder, and ordering by title gives Idea, Plain, Trip.
        Cursor c = NotesDatabaseHelper.getDatabase(settings).rawQuery("select n.type, n.title, n.description,"
                + " n.bg_color, n.is_important, f.name, f.date_deleted from notes n left join folders f"
                + " on n.uuid_folder = f.uuid order by n.title", null);
        // Every restored line comes back ending in a newline. The headerless note has no type and
        // gets the default colour, stored as the signed decimal form of that int.
        String[][] expected = {
                {"0", "Idea", "new\n", "7", "0", "Home", null},
                {null, "Plain", "hello\nworld\n", String.valueOf(0xFF2E8B57), "0", null, null},
                {"1", "Trip", "socks\nhat\n", "5", "1", "Work", null}};
        // Three notes: the .md file and the directory added nothing.
        assertEquals(3, c.getCount());
        for (String[] row : expected) {
            c.moveToNext();
            String[] actual = new String[7];
            // getString returns every column as text, and null for SQL NULL, so the expected nulls
            // compare directly.
            for (int i = 0; i < 7; i++) actual[i] = c.getString(i);
            assertArrayEquals(row, actual);
        }
        c.close();
        // Only Work and Home are in the table after the restore, and Trip's folder has no deletion
        // date.
        assertEquals(2, DatabaseUtils.queryNumEntries(NotesDatabaseHelper.getDatabase(settings), "folders"));
        // One release for each getDatabase call above.
        NotesDatabaseHelper.releaseDatabase();
        NotesDatabaseHelper.releaseDatabase();
        assertEquals("Notes restored", toast(1));

        // Root lists any folder here, so a folder whose listing fails is put into the chooser.
        click(settings, "pref_import_all_data");
        // The chooser's list adapter holds File entries; inserting at position 0 puts a fake entry
        // first.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((ArrayAdapter<File>) chooser.getListView().getAdapter()).insert(new File(temp.getRoot(), "locked") {
            @Override
            public boolean exists() {
                return true;
            }

            @Override
            public boolean isDirectory() {
                return true;
            }

            @Override
            public File[] listFiles() {
                return null;
            }
        }, 0);
        // Picks the fake folder and confirms it, so the import runs against a folder that cannot
        // be listed.
        shadowOf(chooser).clickOnItem(0);
        ok();
        // The second toast, since the restore above already showed one.
        assertEquals("Error: The folder cannot be read", toast(2));
    }
}
