package M;

import android.view.Window;

/** Stand-in for androidx WindowCompat. */
public final class i0_2 {
    private i0_2() {
    }

    /** Whether the decor view fits the system windows. */
    public static void b(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
