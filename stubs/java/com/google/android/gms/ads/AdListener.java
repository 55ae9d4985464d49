// Stand-in for Google Play services (ads): told when an ad has loaded.
package com.google.android.gms.ads;

public interface AdListener {
    void a();
}
