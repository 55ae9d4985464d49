// Stand-in for Google Play services (analytics): a tracker. Sent hits are kept in h.sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class h {
    /** Every hit sent by any tracker, oldest first, with the tracker's set parameters. */
    public static final List<Map<String, String>> sent = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();

    public void a(String key, String value) {
        params.put(key, value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        sent.add(all);
    }
}
