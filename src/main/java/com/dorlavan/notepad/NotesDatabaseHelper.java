/*
 * Keeps one shared SQLiteOpenHelper for the notes database and reference-counts its single
 * writable connection: getDatabase opens it on first use and counts up, releaseDatabase counts
 * down and closes it at zero. The static helpers wrap one statement each in that acquire and
 * release pair inside try/finally. Notes and folders sit in two tables linked by folder uuid, and
 * onUpgrade migrates version 1 to 2 in one transaction.
 */
package com.dorlavan.notepad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlavan.notepad.smallclass.Note;

import java.util.Calendar;
import java.util.UUID;

public class NotesDatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db = null;
    /**
     * Number of getDatabase calls not yet released; every getDatabase must be paired with one
     * releaseDatabase.
     */
    private int openCount = 0;

    private static NotesDatabaseHelper instance = null;
    //Версия БД (для вызова онАпгрейд)
    private static final int DATABASE_VERSION = 2;

    private NotesDatabaseHelper(Context context) {
        this(context, "notepad.db");
    }

    /**
     * Any file name can be given here, but the static helpers only ever use the singleton built on
     * notepad.db.
     */
    public NotesDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type holds the note's checklist flag, as saveNote shows; in folders, date_deleted stays
        // null until deleteFolder stamps it.
        db.execSQL("CREATE TABLE notes (_id integer primary key autoincrement, type integer, title text, description text, data_changed integer, date_modified integer, date_deleted integer, bg_color text, is_important integer default 0, is_del integer default 0, uuid_folder text, uuid text);");
        db.execSQL("CREATE TABLE folders (_id integer primary key autoincrement, name text, date_modified integer, date_deleted integer, uuid text);");
    }

    //Миграция схемы БД с версии 1 на версию 2
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact 1 to 2 step is handled; any other version pair leaves the schema as is.
        // If a statement throws, endTransaction runs without setTransactionSuccessful and
        // everything is rolled back.
        if (oldVersion == 1 && newVersion == 2) {
            db.beginTransaction();
            try {
                // Удаление таблицы tasks
                db.execSQL("drop table tasks;");

                // Сброс date_deleted в NULL
                db.execSQL("update notes set date_deleted = null;");

                // добавление столбцов: uuid, data_changed, uuid_folder
                db.execSQL("alter table notes add column data_changed integer;");
                db.execSQL("alter table notes add column uuid text;");
                db.execSQL("alter table notes add column uuid_folder text;");

                // заполнение uuid и data_changed для существующих заметок
                Cursor cursor = db.query("notes", null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("uuid", UUID.randomUUID().toString() );
                    // Existing notes take their old date_modified as data_changed.
                    cv.put("data_changed",
                            cursor.getLong(cursor.getColumnIndex("date_modified")));
                    db.update("notes", cv, "_id=" +
                                    cursor.getLong(cursor.getColumnIndex("_id")),
                            null);
                }
                cursor.close();

                db.execSQL("alter table folders add column date_modified integer;");
                db.execSQL("alter table folders add column date_deleted integer;");
                db.execSQL("alter table folders add column uuid text;");

                cursor = db.query("folders", null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String uuid = UUID.randomUUID().toString();
                    ContentValues cv = new ContentValues();
                    cv.put("uuid", uuid);
                    db.update("folders", cv, "_id=" +
                                    cursor.getLong(cursor.getColumnIndex("_id")),
                            null);

                    // The ContentValues is reused, so it is cleared first; otherwise each note's
                    // own uuid would be overwritten by the folder's.
                    cv.clear();
                    cv.put("uuid_folder", uuid);
                    // Every note that pointed to this folder through its numeric id_folder now
                    // also carries the folder's new uuid.
                    db.update("notes", cv, "id_folder=" +
                                    cursor.getLong(cursor.getColumnIndex("_id")),
                            null);
                }
                cursor.close();

                // The notes table is rebuilt by copying only the listed columns into a temporary
                // table and back, which drops any other old column such as id_folder while keeping
                // _id values; the later select * relies on both tables having the same column
                // order.
                db.execSQL("create temporary table notes_tmp (id integer, type integer, title text, description text, data_changed integer, date_modified integer, date_deleted integer, bg_color text, is_important integer default 0, is_del integer default 0, uuid_folder text, uuid text);");
                db.execSQL("insert into notes_tmp select _id, type, title, description, data_changed, date_modified, date_deleted, bg_color, is_important, is_del, uuid_folder, uuid from notes;");
                db.execSQL("drop table notes;");

                db.execSQL("create table notes (_id integer primary key autoincrement, type integer, title text, description text, data_changed integer, date_modified integer, date_deleted integer, bg_color text, is_important integer default 0, is_del integer default 0, uuid_folder text, uuid text);");
                db.execSQL("insert into notes select * from notes_tmp;");
                db.execSQL("drop table notes_tmp;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static SQLiteDatabase getDatabase(Context context)
    {
        return NotesDatabaseHelper.getInstance(context).openDatabase();
    }

    public static void releaseDatabase()
    {
        if (instance != null) {
            instance.releaseReference(false);
        }
    }

    /**
     * Only the first reference opens the connection; later callers share the same db until the
     * count returns to zero.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            // Opening new database
            db = getWritableDatabase();
        }
        openCount++;
        return db;
    }

    /**
     * fullClose forces the count to 1 so the decrement reaches zero and closes whatever references
     * are outstanding; releaseDatabase passes false, so a normal release closes only on the last
     * one.
     */
    private synchronized void releaseReference(boolean fullClose) {
        if (fullClose) {
            openCount = 1;
        }
        openCount--;
        if(openCount == 0) {
            close();
        }
    }

    private static synchronized NotesDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold the shorter-lived
            // context it was first called with.
            instance = new NotesDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    static void execSql(Context context, String query) {
        SQLiteDatabase database = getDatabase(context);
        try {
            database.execSQL(query);
        } finally {
            releaseDatabase();
        }
    }

    static long insertRow(Context context, String table, ContentValues cv){
        SQLiteDatabase database = getDatabase(context);
        try {
            // Returns the new row id, or -1 when the insert fails; finally still releases the
            // reference.
            return database.insert(table, null, cv);
        } finally {
            releaseDatabase();
        }
    }

    private static void updateRow(Context context, String table, ContentValues cv, String where){
        SQLiteDatabase database = getDatabase(context);
        try {
            database.update(table, cv, where, null);
        } finally {
            releaseDatabase();
        }
    }

    public static long saveNote(Context context, Note note) {
        // The timestamp is written back into the caller's Note and used for both date_modified and
        // data_changed. A fresh uuid is made on each call, so saving the same Note twice adds two
        // rows; is_important and is_del keep their default of 0.
        note.dateChanged = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        values.put("type", note.checklist);
        values.put("title", note.title);
        values.put("description", note.description);
        values.put("date_modified", note.dateChanged);
        values.put("data_changed", note.dateChanged);
        values.put("bg_color", note.bgColor);
        values.put("uuid_folder", note.folderUuid);
        values.put("uuid", UUID.randomUUID().toString());
        return insertRow(context, "notes", values);
    }


    public static void updateNotes(Context context, ContentValues values, String where) {
        // date_modified is always set to now, also inside the caller's ContentValues; where is raw
        // SQL passed on unchanged.
        values.put("date_modified", Calendar.getInstance().getTimeInMillis());
        updateRow(context, "notes", values, where);
    }

    public static void updateNote(Context context, Note note) {
        ContentValues values = new ContentValues();
        values.put("type", note.checklist);
        values.put("title", note.title);
        values.put("description", note.description);
        // data_changed is taken from the Note without refreshing it, while updateNotes sets
        // date_modified to now.
        values.put("data_changed", note.dateChanged);
        values.put("bg_color", note.bgColor);
        updateNotes(context, values, "_id = " + note.id);
    }

    static void deleteFolder(Context context, String uuid) {
        ContentValues folder = new ContentValues();
        folder.put("date_deleted", Calendar.getInstance().getTimeInMillis());
        // Marks the folder only by setting date_deleted, leaving its notes untouched;
        // sqlEscapeString quotes the uuid for the where clause.
        updateRow(context, "folders", folder, "uuid = " + DatabaseUtils.sqlEscapeString(uuid));
    }

    static String saveFolder(Context context, String name, String uuid) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_modified", Calendar.getInstance().getTimeInMillis());
        values.putNull("date_deleted");
        // An empty uuid means a new folder, so a uuid is generated and a row inserted; otherwise
        // the row is updated, and since date_deleted is put as null this also restores a deleted
        // folder. uuid must not be null, or isEmpty throws.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            values.put("uuid", uuid);
            insertRow(context, "folders", values);
        } else {
            updateRow(context, "folders", values, "uuid = " + DatabaseUtils.sqlEscapeString(uuid));
        }
        return uuid;
    }
}
