package com.android.billingclient.api;

/** Stand-in for the billing library's pending-purchase parameters. */
public class e_2 {
    private e_2() {
    }

    public static Builder c() {
        return new Builder();
    }

    /** Builder: b() enables pending one-time products, a() builds. */
    public static class Builder {
        public Builder b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
