package M;

import android.view.WindowInsets;

/** Stand-in for androidx WindowInsetsCompat over the platform's WindowInsets. */
public final class w0_2 {
    /** Insets that are consumed. */
    public static final w0_2 b = new w0_2(WindowInsets.CONSUMED);

    final WindowInsets insets;

    w0_2(WindowInsets insets) {
        this.insets = insets;
    }

    public D.f_2 f(int typeMask) {
        return new D.f_2(insets.getInsets(typeMask));
    }

    /** Inset type masks. */
    public static final class p_2 {
        private p_2() {
        }

        public static int a() {
            return WindowInsets.Type.systemBars();
        }

        public static int b() {
            return WindowInsets.Type.displayCutout();
        }

        public static int e() {
            return WindowInsets.Type.captionBar();
        }
    }
}
