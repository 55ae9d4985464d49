/*
 * Gives the Drive sync base class the three database file names. When the server copy has been
 * downloaded, merges it into the local database.
 */
package com.dorlavan.notepad.sync;

import com.dorlavan.shared_lib.old.DriveSyncService;

public class SyncService extends DriveSyncService
{
	@Override
	protected String getLegacyDbName()
	{
		return "notepad.db";
	}

	@Override
	protected String getDbName()
	{
		return "notepad_local.db";
	}

	@Override
	protected String getRemoteDbName()
	{
		return "notepad_server.db";
	}

	@Override
	protected void onDatabaseDownloaded()
	{
		DatabaseSynchronizer synchronizer = new DatabaseSynchronizer();
		// The service itself is passed as the Context.
		synchronizer.migrate( this, getDbName(), getRemoteDbName() );
	}
}
