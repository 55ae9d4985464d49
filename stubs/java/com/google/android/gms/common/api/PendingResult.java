// Stand-in for Google Play services (API client): a result of a call. The stand-in has it at once
// and a(l) hands it to the callback on the calling thread, before a(l) returns.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R a;

    public PendingResult(R result) {
        a = result;
    }

    public void a(l<R> callback) {
        callback.a(a);
    }
}
