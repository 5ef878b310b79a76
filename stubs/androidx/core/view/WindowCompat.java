package androidx.core.view;

import android.view.Window;

/** Stand-in for androidx WindowCompat. */
public final class WindowCompat {
    private WindowCompat() {
    }

    /** Whether the decor view fits the system windows. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // Needs API 30, whereas androidx supports older releases.
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
