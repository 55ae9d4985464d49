// Stand-in for Google Play services (Drive): a small working Drive on this machine.
// Drive's files are kept in one folder: <files dir of the API client's context>/drive. Each file is
// stored under its title; a trashed file's name ends in ".trashed". Titles are unique here: creating
// a file over an existing title replaces it. The root folder is this object itself. Results reach
// their callbacks on the main thread (see PendingResult).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class b {
    private static final String TRASHED = ".trashed";

    static File dir(f client) {
        return new File(client.b().getFilesDir(), "drive");
    }

    /** New, empty contents. */
    public PendingResult<a> a(f client) {
        return new PendingResult<>(new a(new Status(null), new c(null)));
    }

    /** The root folder. */
    public b b(f client) {
        return this;
    }

    /** Requests a sync: nothing to do here. */
    public PendingResult<Status> c(f client) {
        return new PendingResult<>(new Status(null));
    }

    /** The root folder's files whose title and trashed flag match the query. */
    public PendingResult<b_2> a(f client, Query query) {
        List<DriveId> found = new ArrayList<>();
        File[] files = dir(client).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                boolean trashed = name.endsWith(TRASHED);
                String title = trashed ? name.substring(0, name.length() - TRASHED.length()) : name;
                if (query.a(title, trashed)) found.add(new DriveId(file));
            }
        }
        return new PendingResult<>(new b_2(new Status(null), new MetadataBuffer(found)));
    }

    /** Creates a file in the root folder with the title and what was written to the contents. */
    public PendingResult<e.a> a(f client, k changeSet, c contents) {
        File dir = dir(client);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, changeSet.title))) {
            contents.out.writeTo(out);
            return new PendingResult<>(new e.a(new Status(null)));
        } catch (IOException ex) {
            return new PendingResult<>(new e.a(new Status(ex.toString())));
        }
    }

    /** Contents result. */
    public static final class a {
        private final Status status;
        private final c contents;

        a(Status status, c contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status b() {
            return status;
        }

        public c c() {
            return contents;
        }
    }

    /** Metadata result: the files a query found. */
    public static final class b_2 {
        private final Status status;
        private final MetadataBuffer buffer;

        b_2(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status b() {
            return status;
        }

        public MetadataBuffer c() {
            return buffer;
        }
    }

    /** The found files' metadata; here each item is the file's DriveId (its a() gives itself). */
    public static final class MetadataBuffer {
        private final List<DriveId> items;

        MetadataBuffer(List<DriveId> items) {
            this.items = items;
        }

        public int b() {
            return items.size();
        }

        public DriveId b(int index) {
            return items.get(index);
        }
    }
}
