package androidx.activity;

import android.view.WindowManager;

/** Stand-in for the androidx edge-to-edge helper that sets a window's display-cutout mode. */
public final class u_2 {
    private u_2() {
    }

    public static void a(WindowManager.LayoutParams attributes, int cutoutMode) {
        attributes.layoutInDisplayCutoutMode = cutoutMode;
    }
}
