// Stand-in for Google Play services (ads internals): the marker annotation on ll.
package com.google.android.gms.internal;

@interface bgn {
}
