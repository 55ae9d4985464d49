/*
 * Process-wide holder of one Google Play services API client that publishes its connection life
 * cycle to java.util.Observer listeners. getInstance builds the client once from the application
 * context and keeps only a weak reference to the latest activity, which is used to show resolution
 * screens or error dialogs when connecting fails. Every state change goes through setState, so
 * observers see OPENING, OPENED, CLOSED and WORK_FINISHED in the order they happen; other classes
 * reach the shared client through getClient.
 */
package com.dorlavan.shared_lib.old;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.f;
import com.dorlavan.shared_lib.UiUtils;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class DriveClient extends Observable
		implements f.b, f.c {

	public enum DriveState {
		NONE, OPENING, OPENED, CLOSED, WORK_FINISHED
	}

	/**
	 * Single shared instance; after clearInstance the next getInstance builds a new client.
	 */
	private static DriveClient instance;
	private com.google.android.gms.common.api.f client;
	private WeakReference<Activity> activityRef;
	private DriveState state;

	private DriveClient(Context context) {
		this.client =
						  new f.a(context)
								  .a(com.google.android.gms.drive.a.d)
								  .a(com.google.android.gms.drive.a.c)
								  .a((f.b)this)
								  .a((f.c)this)
								  .b();
		this.state = DriveState.NONE;
	}

	public static DriveClient getInstance(Activity activity) {
		if (instance == null)
			instance = new DriveClient(activity.getApplicationContext());
		// Replaced on every call, even when the instance already exists, so callbacks use the most
		// recent activity and a finished one can be collected.
		instance.activityRef = new WeakReference<>(activity);
		return instance;
	}

	private void setState(DriveState value) {
		this.state = value;
		// Observable delivers nothing unless setChanged is called before notifyObservers.
		setChanged();
		notifyObservers(value);
	}

	private void showError(String error) {
		disconnect();
		if (error != null)
			UiUtils.showErrorToast(client.b(), error);
	}

	public static DriveClient peekInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	private Activity getActivity() {
		return activityRef.get();
	}

	public void connect() {
		// When client.j() is true, OPENED is published at once through a(Bundle) without calling
		// client.e().
		if (client.j())
			a((Bundle) null);
		else {
			setState(DriveState.OPENING);
			client.e();
		}
	}

	@Override
	public void a(int i) {

	}

	@Override
	public void a(Bundle bundle) {
		setState(DriveState.OPENED);
	}

	@Override
	public void a(@NonNull ConnectionResult connectionResult) {
		if (connectionResult.a()) {
			try {
				// Without a live activity the resolution is not started and no state change
				// follows, so the state stays OPENING; 200 is the request code the resulting
				// activity result carries.
				if (getActivity() != null)
					connectionResult.a(getActivity(), 200);
			} catch (IntentSender.SendIntentException e) {
				showError(e.toString());
			}
		} else {
			if (getActivity() != null)
				com.google.android.gms.common.b.a()
						.a(getActivity(), connectionResult.c(), 0).show();
			// A null message skips the toast because the dialog above already reported the
			// problem; only the disconnect runs.
			showError(null);
		}
	}

	public void disconnect() {
		if (client != null)
			client.g();
		// CLOSED is published even when client is null.
		setState(DriveState.CLOSED);
	}

	public void onActivityResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK repeats the client.e() call that connect makes; any other result closes
			// the connection.
			client.e();
		} else disconnect();
	}

	public void finishWork() {
		// Observers get CLOSED before WORK_FINISHED, so one that unregisters on CLOSED never
		// receives WORK_FINISHED.
		disconnect();
		setState(DriveState.WORK_FINISHED);
	}

	public f getClient() {
		return client;
	}

	public DriveState getState() {
		return state;
	}
}
