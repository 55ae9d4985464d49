// Stand-in for Google Play services (ads internals): the main-thread Handler.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

final class gm {
    static final Handler a = new Handler(Looper.getMainLooper());
}
