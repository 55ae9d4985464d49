// Stand-in for Google Play services (sign-in): sign-in options; the stand-in keeps none.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder a(String scope) {
            return this;
        }

        public GoogleSignInOptions c() {
            return new GoogleSignInOptions();
        }
    }
}
