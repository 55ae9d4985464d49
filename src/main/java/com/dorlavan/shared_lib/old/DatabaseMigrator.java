/*
 * Base for copying rows from one SQLite database into another and for replacing one app database
 * file with another. Subclasses implement migrate; migrateRow takes a Cursor positioned on a row,
 * turns it into ContentValues and updates the row with the same uuid in the target table.
 * copyDatabase reports any failure as an error toast instead of throwing.
 */
package com.dorlavan.shared_lib.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.shared_lib.UiUtils;

import java.io.File;

public abstract class DatabaseMigrator {

	protected abstract void migrate(Context context, String oldDatabaseName, String currentDatabaseName);

	/**
	 * Copies every column of the current row as a string except _id, so the target keeps its own
	 * keys, then sets date_deleted to null; e.g. columns _id, uuid, name give {uuid, name,
	 * date_deleted=null}.
	 */
	protected ContentValues toContentValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		for (int j = 0; j < cursor.getColumnCount(); j++) {
			if (!cursor.getColumnNames()[j].equals("_id"))
				values.put(cursor.getColumnNames()[j], cursor.getString(j));
		}
		values.putNull("date_deleted");
		return values;
	}

	/**
	 * The cursor must have a uuid column; if no target row has that uuid, the update changes
	 * nothing and no row is inserted.
	 */
	protected void migrateRow(Cursor cursor, SQLiteDatabase currentDatabase, String tableName) {
		String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		ContentValues values = toContentValues(cursor);
		updateRow(currentDatabase, tableName, values, uuid);
	}

	protected void updateRow(SQLiteDatabase currentDatabase,
	                         String tableName, ContentValues values, String uuid) {
		currentDatabase.update(tableName, values, "uuid = ?",
				new String[]{uuid});
	}

	static void copyDatabase(Context context, String oldName, String currentName) {
		try {
			File oldFile = context.getDatabasePath(oldName);
			File currentFile = context.getDatabasePath(currentName);
			// The old target is removed first so the copy writes into an empty destination.
			currentFile.delete();
			if (!UiUtils.copyFile(oldFile.getPath(), currentFile.getPath()))
				throw new Throwable("Fail");
		}
		catch (Throwable e) {
			UiUtils.showErrorToast(context, e.toString());
		}
	}
}
