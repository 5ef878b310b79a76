package com.android.billingclient.api;

/** Stand-in for the billing library's result: c() code, 0 ok, -2 not supported, 1 cancelled. */
public class d_2 {
    private final int code;

    public d_2(int code) {
        this.code = code;
    }

    public int c() {
        return code;
    }
}
