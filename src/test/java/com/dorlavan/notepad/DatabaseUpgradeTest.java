/*
 * Checks the upgrade from schema version 1 to 2. The test writes a version-1 database by hand with
 * plain SQLite, then opens it through NotesDatabaseHelper under the same file name so the helper's
 * upgrade runs. It verifies that the tasks table and the id_folder column are gone, that each
 * folder has its own uuid, that notes still reach their folders through uuid_folder, that
 * date_modified is carried over into data_changed and that date_deleted is cleared.
 */
package com.dorlavan.notepad;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so whatever TestSupport.reset undoes does not leak into the next
        // test.
        TestSupport.reset();
    }

    @Test
    public void versionOneNotesKeepTheirFoldersThroughNewUuids() {
        Context ctx = TestSupport.context();
        // The file goes in the app's database directory, so the helper opened with the name
        // "v1.db" finds it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("v1.db"), null);
        old.execSQL("CREATE TABLE notes (_id integer primary key autoincrement, type integer, title text, description text, date_modified integer, date_deleted integer, bg_color text, is_important integer default 0, is_del integer default 0, id_folder integer);");
        old.execSQL("CREATE TABLE folders (_id integer primary key autoincrement, name text);");
        old.execSQL("CREATE TABLE tasks (_id integer primary key autoincrement, id_note integer, text text);");
        // Explicit ids 1 and 2, because the notes point at folders through these integers.
        old.execSQL("INSERT INTO folders (_id, name) VALUES (1, 'Work'), (2, 'Home');");
        // Note 9 has id_folder 0, which matches no folder, and note 5 carries a deletion date of 7
        // that the upgrade has to clear.
        old.execSQL("INSERT INTO notes (_id, type, title, description, date_modified, date_deleted, id_folder) VALUES"
                + " (5, 0, 'Report', 'draft', 100, 7, 1), (6, 1, 'Shop', 'milk', 200, null, 2), (9, 0, 'Loose', '', 300, null, 0);");
        // Version 1 makes the helper treat the file as old and upgrade it when it is opened.
        old.setVersion(1);
        old.close();

        // Getting a writable database is the step that triggers the upgrade.
        SQLiteDatabase db = new NotesDatabaseHelper(ctx, "v1.db").getWritableDatabase();
        assertEquals(2, db.getVersion());
        // sqlite_master has no entry named tasks, so the table was dropped.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE name = 'tasks'", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM pragma_table_info('notes') WHERE name = 'id_folder'", null));
        // Two folders and two distinct uuids: no folder shares one.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT COUNT(DISTINCT uuid) FROM folders", null));
        Cursor c = db.rawQuery("SELECT n._id, n.title, f.name, n.uuid, n.data_changed, n.date_deleted"
                + " FROM notes n LEFT JOIN folders f ON f.uuid = n.uuid_folder ORDER BY n._id", null);
        // Each row holds _id, title, joined folder name and data_changed; Loose expects a null
        // folder because its old id_folder matched nothing.
        String[][] expected = {{"5", "Report", "Work", "100"}, {"6", "Shop", "Home", "200"}, {"9", "Loose", null, "300"}};
        for (String[] row : expected) {
            assertTrue(c.moveToNext());
            assertEquals(row[0], c.getString(0));
            assertEquals(row[1], c.getString(1));
            assertEquals(row[2], c.getString(2));
            // 36 characters is the length of a UUID in its usual hyphenated text form.
            assertEquals(36, c.getString(3).length());
            assertEquals(row[3], c.getString(4));
            // Every note now has a null date_deleted, including Report, which had 7.
            assertNull(c.getString(5));
        }
        c.close();
        db.close();
    }
}
