// Stand-in for Google Play services (API client): the status of a result.
package com.google.android.gms.common.api;

public final class Status {
    private final String a;

    /** A null message means success. */
    public Status(String message) {
        a = message;
    }

    public boolean d() {
        return a == null;
    }

    public String a() {
        return a;
    }
}
