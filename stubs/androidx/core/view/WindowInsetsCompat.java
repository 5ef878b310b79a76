package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

/** Stand-in for androidx WindowInsetsCompat over the platform's WindowInsets. */
public final class WindowInsetsCompat {
    /** Insets that are consumed. */
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public Insets getInsets(int typeMask) {
        android.graphics.Insets platformInsets = insets.getInsets(typeMask);
        return Insets.of(platformInsets.left, platformInsets.top, platformInsets.right, platformInsets.bottom);
    }

    /** Inset type masks. */
    public static final class Type {
        private Type() {
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }

        public static int displayCutout() {
            return WindowInsets.Type.displayCutout();
        }

        public static int captionBar() {
            return WindowInsets.Type.captionBar();
        }
    }
}
