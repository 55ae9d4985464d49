// Stand-in for Google Play services (ads internals): a flag and its value.
package com.google.android.gms.internal;

final class atr<T> {
    final T a;

    atr(T value) {
        a = value;
    }
}
