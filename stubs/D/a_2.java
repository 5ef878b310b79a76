package D;

import android.graphics.Color;

/** Stand-in for androidx ColorUtils. */
public final class a_2 {
    private a_2() {
    }

    /** Relative luminance of a colour, 0 for black to 1 for white. */
    public static double d(int color) {
        return Color.luminance(color);
    }
}
