// Stand-in for Google Play services (Drive): the Drive entry points. See b for where files are kept.
package com.google.android.gms.drive;

public final class a {
    /** The file scope. */
    public static final String c = "https://www.googleapis.com/auth/drive.file";
    public static final com.google.android.gms.common.api.a d = new com.google.android.gms.common.api.a();
    public static final b f = new b();
}
