/*
 * Background service that syncs the app database with a copy kept on Drive through the shared
 * DriveClient. onStartCommand registers as observer and connects; when the client reports OPENED,
 * syncFromDrive copies the legacy database over the current one and queries for the remote file. A
 * found file is downloaded to the remote-name path, handed to onDatabaseDownloaded, deleted
 * remotely and uploaded again; with none, the current database is uploaded. Success or any error
 * deletes the local copies and disconnects, and the resulting CLOSED state stops the service.
 */
package com.dorlavan.shared_lib.old;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.query.Query;
import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

public abstract class DriveSyncService extends Service implements Observer {

	/**
	 * Taken from DriveClient.peekInstance in onStartCommand, so DriveClient.getInstance must have
	 * run earlier in the process.
	 */
	private DriveClient driveClient = null;

	/**
	 * Called after the remote file has been fully written to getDatabasePath(getRemoteDbName())
	 * and before it is deleted remotely and uploaded again.
	 */
	protected abstract void onDatabaseDownloaded();
	protected abstract String getRemoteDbName();
	protected abstract String getLegacyDbName();
	protected abstract String getDbName();

	private void downloadFile(DriveId driveId) {
		// Any earlier download is removed so the stream below writes a fresh file.
		final File file = new File(getDatabasePath(getRemoteDbName()).getPath());
		file.delete();
		// 268435456: open the file read-only
		driveId.a().a(driveClient.getClient(), 268435456, null)
				.a(new l<com.google.android.gms.drive.b.a>() {
					@Override
					public void a(@NonNull com.google.android.gms.drive.b.a driveContentsResult) {
						if (driveContentsResult.b().d()) {
							com.google.android.gms.drive.c contents = driveContentsResult.c();
							InputStream inputStream = contents.b();
							FileOutputStream outputStream = null;
							try {

								file.createNewFile();
								outputStream = new FileOutputStream(file);
								byte[] buffer = new byte[1024]; int read;
								while ((read = inputStream.read(buffer)) > 0) outputStream.write(buffer, 0, read);
								outputStream.flush();
								outputStream.close();
								// The hook runs only after the stream is flushed and closed, so it
								// sees the complete file.
								onDatabaseDownloaded();

								// deleteRemote continues to uploadDatabase, which finds this
								// downloaded file already present and uploads it instead of a new
								// copy of getDbName().
								deleteRemote(driveId);
							} catch (IOException e) {
								try {
									if (outputStream != null) outputStream.close();
								} catch (IOException ignored) {
								}
								onError(e.toString());
							}
							contents.a(driveClient.getClient());
						}
					}
				});
	}

	public void syncFromDrive() {

		// The legacy database replaces the current one before any network work; a failed copy only
		// shows a toast and the sync goes on.
		DatabaseMigrator.copyDatabase(this, getLegacyDbName(), getDbName());

		final l<Status> syncRequestCallback = new l<Status>() {
			@Override
			public void a(@NonNull Status status) {
				// The query combines two filters, one built from getRemoteDbName() and one from
				// false.
				Query query = new Query.a()
						.a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.a, getRemoteDbName()))
						.a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.c, false))
						.a();
				try {
					com.google.android.gms.drive.a.f.b(driveClient.getClient())
					.a(driveClient.getClient(), query)
					.a(new l<com.google.android.gms.drive.b.b_2>() {
						@Override
						public void a(@NonNull com.google.android.gms.drive.b.b_2 driveMetadataResult) {
							if (driveMetadataResult.b().d()) {
								// Only the first match is downloaded; any further matches are left
								// untouched.
								if (driveMetadataResult.c().b() != 0)
									downloadFile(driveMetadataResult.c().b(0).a());
								else uploadDatabase();
							} else {
								onError(driveMetadataResult.b().a());
							}
						}
					});
				} catch (Throwable e) {
					onError(e.toString());
				}
			}
		};
		// The query is sent from the Status callback of this first request, whatever that Status
		// reports.
		com.google.android.gms.drive.a.f.c(driveClient.getClient()).a(syncRequestCallback);
	}

	/**
	 * A null message skips the toast; the local databases are deleted and the disconnect publishes
	 * CLOSED, which stops the service through update.
	 */
	private void onError(String message) {
		if (message != null)
			UiUtils.showErrorToast(this, message);
		deleteLocalDatabases();
		driveClient.disconnect();
	}

	private void deleteRemote(final DriveId driveId) {
		final l<Status> deleteCallback = new l<Status>() {
			@Override
			public void a(@NonNull Status status) {
				// Uploads whatever the delete Status says, since it is not checked.
				uploadDatabase();
			}
		};
		driveId.a().a(driveClient.getClient())
				.a(deleteCallback);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager =
				((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// On Wi-Fi a connected link alone is not accepted: one ping must finish with exit code 0,
		// and waitFor blocks until it does, which is why this runs on the worker thread; any other
		// connected network type counts as available without a test.
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				try {
					Process ping = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
					return (ping.waitFor() == 0);
				} catch (Throwable throwable) {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Removes both the current-name and remote-name files; the next syncFromDrive rebuilds the
	 * current one from the legacy database.
	 */
	private void deleteLocalDatabases() {
		getDatabasePath(getDbName()).delete();
		getDatabasePath(getRemoteDbName()).delete();
	}

	private void uploadDatabase() {
		com.google.android.gms.drive.a.f.a(driveClient.getClient())
				.a(new l<com.google.android.gms.drive.b.a>() {
					@Override
					public void a(@NonNull com.google.android.gms.drive.b.a driveContentsResult) {
						if (driveContentsResult.b().d()) {
							// When no download happened, the current database is first copied
							// under the remote name so the upload below always reads from that
							// path.
							if (!getDatabasePath(getRemoteDbName()).exists())
								DatabaseMigrator.copyDatabase(
										DriveSyncService.this,
										getDbName(), getRemoteDbName());
							com.google.android.gms.drive.c contents = driveContentsResult.c();
							InputStream inputStream = null;
							try {
								inputStream =
										new FileInputStream(
												getDatabasePath(getRemoteDbName()).getPath());
								OutputStream outputStream = contents.c();
								byte[] buffer = new byte[1024];
								int read;
								while ((read = inputStream.read(buffer)) > 0) {
									outputStream.write(buffer, 0, read);
								}
								outputStream.flush();
								outputStream.close();
								inputStream.close();
								// Built from getRemoteDbName(), the same name the query in
								// syncFromDrive filters on.
								k changeSet = new k.a()
										.a(getRemoteDbName())
										.a();

								com.google.android.gms.drive.a.f.b(driveClient.getClient())
										.a(driveClient.getClient(), changeSet, contents)
										.a(syncCallback);

							} catch (Throwable throwable) {
								try {
									if (inputStream != null) inputStream.close();
								} catch (IOException ignored) {
								}
								onError(throwable.toString());
							}

						} else {
							onError(driveContentsResult.b().a());
						}
					}
				});
	}

	/**
	 * Last step of every successful path: toast, delete both local files, then finishWork, which
	 * publishes CLOSED and WORK_FINISHED.
	 */
	private final l<com.google.android.gms.drive.e.a> syncCallback = new l<com.google.android.gms.drive.e.a>() {
		@Override
		public void a(@NonNull com.google.android.gms.drive.e.a driveFileResult) {
			boolean success = driveFileResult.b().d();
			if (success)
				UiUtils.showToast(DriveSyncService.this, getString(R.string.sync_completed));
			if (!success) {
				onError(driveFileResult.b().a());
			} else {
				deleteLocalDatabases();
				driveClient.finishWork();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new thread is used because isNetworkAvailable may block on the ping.
		new Thread(new Runnable() {
			@Override
			public void run() {
				driveClient = DriveClient.peekInstance();
				driveClient.addObserver(DriveSyncService.this);
				if (!isNetworkAvailable()) {
					onError(getString(R.string.check_connect_internet));
				} else {
					driveClient.connect();
				}
			}
		}).start();
		// The system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other Observable are ignored.
		if (o != driveClient) return;
		// States other than OPENED and CLOSED need no action; CLOSED unregisters before stopping,
		// so the WORK_FINISHED that follows in finishWork is not delivered here.
		switch ((DriveClient.DriveState)arg) {
			case OPENED:
				syncFromDrive();
				break;
			case CLOSED:
				driveClient.deleteObserver(this);
				stopSelf();
				break;
		}
	}
}
