// Stand-in for Google Play services (availability check): always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class b {
    private static final b a = new b();

    public static b a() {
        return a;
    }

    /** 0: available. */
    public int a(Context context) {
        // Always 0 here; the real check inspects the device's Play services.
        return 0;
    }

    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
