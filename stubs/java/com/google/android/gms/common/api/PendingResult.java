// Stand-in for Google Play services (API client): a result of a call. The stand-in has it at once;
// a(l) hands it to the callback later on the main thread, so the caller's own step ends first.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    private final R a;

    public PendingResult(R result) {
        a = result;
    }

    public void a(l<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(a));
    }
}
