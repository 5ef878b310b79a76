package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the billing library's product details: one offer with one priced phase. */
public class f_2 {
    private final String productId;
    private final List<e_2> offers;

    f_2(String productId, String formattedPrice) {
        this.productId = productId;
        this.offers = Collections.singletonList(new e_2(new d_2(Collections.singletonList(new c_2(formattedPrice)))));
    }

    public String getProductId() {
        return productId;
    }

    /** The subscription offers. */
    public List<e_2> e() {
        // Never null here, whereas the library gives null for one-time products.
        return offers;
    }

    /** An offer: b() its pricing phases. */
    public static class e_2 {
        private final d_2 phases;

        e_2(d_2 phases) {
            this.phases = phases;
        }

        public d_2 b() {
            return phases;
        }
    }

    /** Pricing phases: a() the list. */
    public static class d_2 {
        private final List<c_2> list;

        d_2(List<c_2> list) {
            this.list = list;
        }

        public List<c_2> a() {
            return list;
        }
    }

    /** A pricing phase: a() its formatted price. */
    public static class c_2 {
        private final String formattedPrice;

        c_2(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
