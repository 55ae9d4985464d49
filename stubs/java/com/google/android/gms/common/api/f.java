// Stand-in for Google Play services (API client). Connecting always works: e() signs in (see
// GoogleSignIn) and calls the connection callbacks' a(Bundle) on the main thread, where callers
// touch their views.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;

public final class f {
    private final Context context;
    private final b callbacks;
    private boolean connected;

    private f(Context context, b callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context b() {
        return context;
    }

    public void e() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GoogleSignIn.setSignedIn(context, true);
            connected = true;
            if (callbacks != null) callbacks.a((Bundle) null);
        });
    }

    public void g() {
        connected = false;
    }

    public boolean j() {
        return connected;
    }

    /** Forgets the account: signs out. */
    public void i() {
        GoogleSignIn.setSignedIn(context, false);
    }

    public interface b {
        void a(Bundle bundle);

        void a(int cause);
    }

    public interface c {
        void a(ConnectionResult result);
    }

    public static final class a {
        private final Context context;
        private b callbacks;

        public a(Context context) {
            this.context = context;
        }

        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        public a a(String scope) {
            return this;
        }

        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** The stand-in never fails to connect, so this listener is not called. */
        public a a(c listener) {
            return this;
        }

        public f b() {
            return new f(context, callbacks);
        }
    }
}
