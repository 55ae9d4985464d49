// Stand-in for Google Play services (Drive): query filters.
package com.google.android.gms.drive.query;

import java.util.AbstractMap;
import java.util.Map;

public final class a {
    /** field equals value. */
    public static Map.Entry<String, Object> a(String field, Object value) {
        return new AbstractMap.SimpleEntry<>(field, value);
    }
}
