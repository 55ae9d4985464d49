// Stand-in for Google Play services (Drive): a query on titles and the trashed flag (see b).
package com.google.android.gms.drive.query;

import java.util.HashMap;
import java.util.Map;

public final class Query {
    private final Map<String, Object> filters;

    private Query(Map<String, Object> filters) {
        this.filters = filters;
    }

    /** Whether a file with this title and trashed flag matches every filter. */
    public boolean a(String title, boolean trashed) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            Object value = b.a.equals(filter.getKey()) ? title : (Object) trashed;
            if (!filter.getValue().equals(value)) return false;
        }
        return true;
    }

    public static final class a {
        private final Map<String, Object> filters = new HashMap<>();

        public a a(Map.Entry<String, Object> filter) {
            filters.put(filter.getKey(), filter.getValue());
            return this;
        }

        public Query a() {
            return new Query(filters);
        }
    }
}
