/*
 * A list of notes read from the "notes" table using a WHERE clause and ORDER BY from the caller.
 * Rows with a date_deleted value are skipped. If setFilter was called with a non-empty string
 * before loadNotes, only notes whose title or description contains it, ignoring case, are kept.
 * Each kept row is inserted at the front of the list, so the list ends up in the reverse of the
 * query's order.
 */
package com.dorlavan.notepad.smallclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.notepad.NotesDatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;

public class NoteList extends ArrayList<Note>
{
	private String filter = "";

	/**
	 * Scans the whole list and returns the last note with a matching id, or null if none matches.
	 */
	public Note findById( long id )
	{
		Note res = null;
		for( int i=0; i < size(); i++ )
		{
			if( get( i ).id == id )
				res = get( i );
		}

		return res;
	}

	public void loadNotes( Context context, String sql, String orderBy )
	{
		clear();
		// The caller's text must already be a full condition, because " AND ..." is appended
		// directly; an empty string would produce invalid SQL.
		sql += " AND date_deleted is null";

		SQLiteDatabase db = NotesDatabaseHelper.getDatabase( context );

		Cursor result = db.query( "notes", null, sql, null, null, null, orderBy );
		while( result != null && result.moveToNext() )
		{
			String title = result.getString( result.getColumnIndex("title") );
			String description = result.getString( result.getColumnIndex("description") );
			boolean hasMatches = true;

			// Both sides are lowercased in the default locale. For example, the filter "Shop"
			// matches a title of "shopping list".
			if( filter.isEmpty() == false )
			{
				hasMatches = (
						title.toLowerCase( Locale.getDefault() ).contains( filter.toLowerCase( Locale.getDefault() ) ) ||
						description.toLowerCase( Locale.getDefault() ).contains( filter.toLowerCase( Locale.getDefault() ) ) );
			}

			int nMode = result.getInt( result.getColumnIndex( "type" ) );

			if( hasMatches )
			{
				Note note = new Note();
				note.id = result.getLong( result.getColumnIndex( "_id" ) );
				note.dateChanged = result.getLong( result.getColumnIndex( "data_changed" ) );
				note.title = title;
				note.description = description;
				// A type of 1 marks a checklist; every other type is stored as 0.
				note.checklist = nMode == 1 ? 1 : 0;
				note.bgColor = result.getInt( result.getColumnIndex( "bg_color" ) );
				note.isImportant = result.getInt( result.getColumnIndex( "is_important" ) ) == 1;
				note.folderUuid = result.getString( result.getColumnIndex( "uuid_folder" ) );
				// Inserting at index 0 reverses the order. A query sorted ascending by
				// data_changed therefore gives newest first.
				add( 0, note );
			}
		}

		result.close();
		// The shared database is released only after the cursor is closed.
		NotesDatabaseHelper.releaseDatabase();
	}

	public void setFilter( String filter )
	{
		this.filter = filter;
	}
}
