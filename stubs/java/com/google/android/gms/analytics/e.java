// Stand-in for Google Play services (analytics): hit builders, as Measurement Protocol parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class e {
    /** An event. */
    public static final class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("&t", "event");
        }

        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public a c(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** A screen view, with products. */
    public static final class d {
        private final Map<String, String> hit = new HashMap<>();

        public d() {
            hit.put("&t", "screenview");
        }

        /**
         * Unlike the analytics library, which numbers products pr1, pr2 in order, this stub files
         * every product under pr1, so later ones overwrite.
         */
        public d a(com.google.android.gms.analytics.a.a product) {
            for (Map.Entry<String, String> field : product.fields.entrySet())
                hit.put("&pr1" + field.getKey(), field.getValue());
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
