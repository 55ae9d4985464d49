// Stand-in for Google Play services (ads internals): the flags ll reads.
package com.google.android.gms.internal;

final class auc {
    /** Minimum gap between frames handed on by ll, in ms. */
    static final atr<Long> t = new atr<>(100L);
}
