// Stand-in for Google Play services (ads internals): reads a flag's value.
package com.google.android.gms.internal;

final class arf {
    private static final arf a = new arf();

    static arf f() {
        return a;
    }

    <T> T a(atr<T> flag) {
        return flag.a;
    }
}
