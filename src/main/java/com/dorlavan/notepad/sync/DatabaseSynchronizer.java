/*
 * Merges a local notes database with a downloaded server copy, first the "notes" table and then
 * "folders". Rows are matched by uuid and conflicts are settled by their date_modified and
 * date_deleted times. Afterwards the merged local file is copied over "notepad.db". migrate opens
 * both databases into fields that syncTable reads, so syncTable depends on migrate having opened
 * them first.
 */
package com.dorlavan.notepad.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.notepad.NotesDatabaseHelper;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.old.DatabaseMigrator;

import java.io.File;

/**
 * Notepad content synchronizer with server.
 */

class DatabaseSynchronizer extends DatabaseMigrator
{
    @Override
    protected void migrate( Context context, String localDbName, String sourceServerDbName )
    {
        NotesDatabaseHelper localDbHelper = new NotesDatabaseHelper( context, localDbName );
        NotesDatabaseHelper sourceDbHelper = new NotesDatabaseHelper( context, sourceServerDbName );

        // Both databases are opened writable because changes flow in both directions.
        localDb = localDbHelper.getWritableDatabase();
        serverDb = sourceDbHelper.getWritableDatabase();

        syncTable( context, "notes" );
        syncTable( context, "folders" );

        localDbHelper.close();
        sourceDbHelper.close();

        // The old file is removed before the merged local database is copied into its place.
        File legacyDbFile = context.getDatabasePath( "notepad.db" );
        legacyDbFile.delete();

        // If the copy fails, only a toast is shown; the merged data stays in the local database
        // file.
        if( UiUtils.copyFile( context.getDatabasePath( localDbName ).getPath(), legacyDbFile.getPath() ) == false )
            UiUtils.showErrorToast( context, "Fail copy new backup db" );
    }

    private SQLiteDatabase localDb;
    private SQLiteDatabase serverDb;

    /**
     * Runs in two passes. The first goes through every local row and settles it against the
     * server. Then locally deleted rows are purged, and the second pass copies in server rows that
     * are missing locally and not deleted. The tests below treat a date_deleted above 0 as
     * deleted.
     */
    private void syncTable( Context context, String tableName )
    {
        Cursor localTable = localDb.query( tableName, null, null, null, null, null, null );
        while( localTable != null && localTable.moveToNext() )
        {
            String localUid = localTable.getString( localTable.getColumnIndex( "uuid" ) );
            long localDate = localTable.getLong( localTable.getColumnIndex( "date_modified" ) );
            long localDeleted = localTable.getLong( localTable.getColumnIndex( "date_deleted" ) );

            Cursor serverTable = serverDb.query( tableName, null, "uuid=?", new String[]{ localUid }, null, null, null );
            // A local row with no server match is copied to the server unchanged, including its
            // date_deleted.
            if( serverTable == null || serverTable.getCount() == 0 )
                serverDb.insert( tableName, null, toContentValues( localTable ) );

            while( serverTable != null && serverTable.moveToNext() )
            {
                long serverDate = serverTable.getLong( serverTable.getColumnIndex( "date_modified" ) );
                long serverDeleted = serverTable.getLong( serverTable.getColumnIndex( "date_deleted" ) );

                //In case - row was deleted in both databases
                if( localDeleted > 0 && serverDeleted > 0 )
                    continue;

                if( localDeleted > 0 )
                {
                    // If the server changed after the local deletion, the server row is copied
                    // locally. For example, deleted locally at 100 and changed on the server at
                    // 150 brings back the server version; otherwise the server gets the local
                    // deletion time.
                    if( localDeleted < serverDate )
                        migrateRow( serverTable, localDb, tableName );
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put( "date_deleted", localDeleted );
                        updateRow( serverDb, tableName, values, localUid );
                    }

                    continue;
                }

                if( serverDeleted > 0 )
                {
                    // This mirrors the case above: a local change made after the server deletion
                    // is copied to the server; otherwise the local row gets the server's deletion
                    // time.
                    if( serverDeleted < localDate )
                        migrateRow( localTable, serverDb, tableName );
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put( "date_deleted", serverDeleted );
                        updateRow( localDb, tableName, values, localUid );
                    }

                    continue;
                }

                //If row present in both databases check if it is same
                if( localDate == serverDate )
                    continue;

                // The newer change wins. For example, a local row at 200 against a server row at
                // 150 is copied to the server.
                if( localDate > serverDate )
                    migrateRow( localTable, serverDb, tableName );
                else
                    migrateRow( serverTable, localDb, tableName );
            }

            serverTable.close();
        }

        localTable.close();

        //Delete rows marked for removal from local database.
        //This we can do safely after full synchronisation
        localDb.delete( tableName, "date_deleted is not null", null );

        // This second pass must run after the local purge. A uuid just purged locally is added
        // back only if its server row has no date_deleted.
        Cursor serverTable = serverDb.query( tableName, null, null, null, null, null, null );
        while( serverTable != null && serverTable.moveToNext() )
        {
            String serverUid = serverTable.getString( serverTable.getColumnIndex( "uuid" ) );

            localTable = localDb.query( tableName, null, "uuid=?", new String[]{ serverUid }, null, null, null );
            if( localTable == null || localTable.getCount() == 0 )
            {
                // This test uses isNull, not the > 0 checks above, so a date_deleted of 0 counts
                // as deleted here and the row is not copied.
                if( serverTable.isNull( serverTable.getColumnIndex( "date_deleted" ) ) )
                    localDb.insert( tableName, null, toContentValues( serverTable ) );
            }
            localTable.close();
        }

        serverTable.close();
    }
}
