package androidx.core.view;

import android.view.View;

/** Stand-in for androidx ViewCompat's window insets listener. */
public final class ViewCompat {
    private ViewCompat() {
    }

    /**
     * A null listener isn't removed, unlike androidx.
     */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).insets);
    }
}
