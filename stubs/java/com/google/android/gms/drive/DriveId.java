// Stand-in for Google Play services (Drive): a file of the Drive stand-in (see b). Here one object is
// the file's id, the file itself (a()) and its metadata item.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DriveId {
    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveId a() {
        return this;
    }

    /** Opens the contents for reading (the only mode used, 268435456); the listener is not used. */
    public PendingResult<b.a> a(f client, int mode, Object listener) {
        try {
            return new PendingResult<>(new b.a(new Status(null), new c(new FileInputStream(file))));
        } catch (IOException ex) {
            return new PendingResult<>(new b.a(new Status(ex.toString()), null));
        }
    }

    /** Deletes the file. */
    public PendingResult<Status> a(f client) {
        return new PendingResult<>(new Status(file.delete() ? null : "Could not delete " + file));
    }
}
