// Stand-in for Google Play services (analytics): the analytics instance that hands out trackers.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class d {
    private static final d a = new d();

    public static d a(Context context) {
        return a;
    }

    public void a(Application application) {
    }

    public h a(int configResId) {
        return new h();
    }

    public h a(String trackingId) {
        return new h();
    }
}
