// Stand-in for Google Play services (analytics): a product of an e-commerce hit.
package com.google.android.gms.analytics.a;

import java.util.HashMap;
import java.util.Map;

public final class a {
    /** Its fields as hit parameters, without the product's prefix. */
    public final Map<String, String> fields = new HashMap<>();

    public a a(String id) {
        fields.put("id", id);
        return this;
    }

    public a b(String name) {
        fields.put("nm", name);
        return this;
    }

    public a c(String category) {
        fields.put("ca", category);
        return this;
    }

    public a a(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    public a a(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }
}
