// Stand-in for Google Play services (API client): why a connection failed.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    private final int a;

    public ConnectionResult(int errorCode) {
        a = errorCode;
    }

    /** The stand-in offers no resolution. */
    public boolean a() {
        return false;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public int c() {
        return a;
    }
}
