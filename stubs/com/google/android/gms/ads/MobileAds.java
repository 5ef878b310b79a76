package com.google.android.gms.ads;

import android.content.Context;

import adinit.InitListener;
import adinit.InitStatus;

/** Stand-in for the ads SDK's entry point: initializing finishes at once, with no network. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized(new InitStatus());
    }

    public static void setAppVolume(float volume) {
    }
}
