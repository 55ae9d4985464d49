// Stand-in for Google Play services (Drive): a file's contents, open for reading (b()) or, when new,
// for writing (c()); what is written is kept when a file is created from them (see b).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class c {
    private final InputStream in;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    c(InputStream in) {
        this.in = in;
    }

    public InputStream b() {
        return in;
    }

    public OutputStream c() {
        return out;
    }

    /** Discards the contents. */
    public void a(f client) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
