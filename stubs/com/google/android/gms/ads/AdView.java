package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the ads SDK's AdView (see c1.j_2). */
public final class AdView extends c1.j_2 {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
