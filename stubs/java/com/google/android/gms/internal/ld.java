// Stand-in for Google Play services (ads internals): the callback that gets the frames ll lets through.
package com.google.android.gms.internal;

public interface ld {
    void a();
}
