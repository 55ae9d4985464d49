// Stand-in for Google Play services (argument and state checks).
package com.google.android.gms.common.internal;

public final class an {
    public static void a(boolean expression, Object message) {
        if (!expression) throw new IllegalStateException(String.valueOf(message));
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
