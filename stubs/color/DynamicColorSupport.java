package color;

import android.app.Activity;
import android.os.Build;

/** Stand-in for Material's DynamicColors: the system palette from API 31 on. */
public final class DynamicColorSupport {
    private DynamicColorSupport() {
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /** Lays the device-default theme, which carries the system palette, over the activity's theme. */
    public static void applyToActivity(Activity activity) {
        if (isAvailable()) {
            // Material overlays only its dynamic colours, not a whole theme.
            activity.getTheme().applyStyle(android.R.style.Theme_DeviceDefault_DayNight, true);
        }
    }
}
