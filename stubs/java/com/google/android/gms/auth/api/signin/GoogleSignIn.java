// Stand-in for Google Play services (sign-in). The signed-in flag is kept in the shared preferences
// file "gms_sign_in" (key "signed_in"): the API client's connect sets it, its i() and the sign-in
// client's a() clear it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.b.b;
import com.google.android.gms.b.e;

public final class GoogleSignIn {
    /** The account's name, or null when signed out. */
    public static String getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean("signed_in", false) ? "account" : null;
    }

    public static Client getClient(Context context, GoogleSignInOptions options) {
        return new Client(context);
    }

    public static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean("signed_in", signedIn).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gms_sign_in", Context.MODE_PRIVATE);
    }

    public static final class Client {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        /** Signs out; the task is complete at once. */
        public b<Void> a() {
            setSignedIn(context, false);
            return e.a((Void) null);
        }
    }
}
