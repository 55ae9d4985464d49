// Stand-in for Google Play services (API client): the callback a PendingResult delivers to.
package com.google.android.gms.common.api;

public interface l<R> {
    void a(R result);
}
