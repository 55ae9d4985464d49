// Stand-in for Google Play services (Drive): a new file's metadata (its title), and its builder.
package com.google.android.gms.drive;

public final class k {
    final String title;

    k(String title) {
        this.title = title;
    }

    public static final class a {
        private String title;

        public a a(String title) {
            this.title = title;
            return this;
        }

        public k a() {
            return new k(title);
        }
    }
}
