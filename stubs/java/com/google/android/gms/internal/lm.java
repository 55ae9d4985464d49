// Stand-in for Google Play services (ads internals): hands one frame from ll to the callback.
package com.google.android.gms.internal;

final class lm implements Runnable {
    private final ld a;

    lm(ll throttle, ld callback) {
        a = callback;
    }

    @Override
    public void run() {
        a.a();
    }
}
