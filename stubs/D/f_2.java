package D;

import android.graphics.Insets;

/** Stand-in for androidx Insets: left, top, right, bottom. */
public final class f_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public f_2(Insets insets) {
        a = insets.left;
        b = insets.top;
        c = insets.right;
        d = insets.bottom;
    }
}
