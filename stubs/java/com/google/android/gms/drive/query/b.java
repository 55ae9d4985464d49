// Stand-in for Google Play services (Drive): the fields a query can filter on.
package com.google.android.gms.drive.query;

public final class b {
    public static final String a = "title";
    public static final String c = "trashed";
}
