package M;

import android.view.View;

/** Stand-in for androidx ViewCompat's window insets listener. */
public final class U_2 {
    private U_2() {
    }

    public interface OnApplyWindowInsetsListener {
        w0_2 onApplyWindowInsets(View view, w0_2 insets);
    }

    public static void y0(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new w0_2(insets)).insets);
    }
}
