package com.google.android.material.color;

import android.content.Context;
import android.content.res.TypedArray;

/** Stand-in for Material's SurfaceColors: the theme's surface colour tinted for a raised surface. */
public enum SurfaceColors {
    SURFACE_2(8);

    private final int tintPercent;

    SurfaceColors(int tintPercent) {
        this.tintPercent = tintPercent;
    }

    public int getColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.colorPrimary});
        int surface = a.getColor(0, 0xFFFFFFFF);
        int tint = a.getColor(1, surface);
        a.recycle();
        return 0xFF000000 | blend(surface, tint, 16) | blend(surface, tint, 8) | blend(surface, tint, 0);
    }

    private int blend(int surface, int tint, int shift) {
        int s = (surface >> shift) & 0xFF;
        int t = (tint >> shift) & 0xFF;
        return ((s * (100 - tintPercent) + t * tintPercent) / 100) << shift;
    }
}
