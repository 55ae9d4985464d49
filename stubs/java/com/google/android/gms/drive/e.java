// Stand-in for Google Play services (Drive): holds the result of creating a file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public final class e {
    public static final class a {
        private final Status status;

        a(Status status) {
            this.status = status;
        }

        public Status b() {
            return status;
        }
    }
}
