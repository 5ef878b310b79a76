/*
 * Holds a pair of bar colors, a contrast mode, and a function that tells from Resources whether
 * dark mode is on; the system-bar setup classes read these. Factory.create builds styles with
 * contrastMode 0. createDefault fills in the system night-mode check when bit 4 of defaultsMask is
 * set. getColor picks a color by a dark flag, while getColorWithContrast returns 0, a fully
 * transparent color, whenever contrastMode is 0.
 */
package apps.syrupy.metadatacleaner;

import android.content.res.Configuration;
import android.content.res.Resources;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SystemBarStyle {
    private final int lightColor;
    private final int darkColor;
    private final int contrastMode;
    /**
     * Called with a Resources object. The version createDefault supplies answers from the
     * configuration's night bits.
     */
    private final Function1 detectDarkMode;

    public static final Factory FACTORY = new Factory(null);

    private SystemBarStyle(int lightColor, int darkColor, int contrastMode, Function1 detectDarkMode) {
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.contrastMode = contrastMode;
        this.detectDarkMode = detectDarkMode;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }


        public static SystemBarStyle createDefault(Factory factory, int lightColor, int darkColor, Function1 detectDarkMode, int defaultsMask, Object marker) {
            // Bit 2 set means no detectDarkMode was given, so use the system setting
            if ((defaultsMask & 4) != 0) {
                detectDarkMode = target -> Factory.isSystemDarkMode((Resources) target);
            }
            return factory.create(lightColor, darkColor, detectDarkMode);
        }

        private static final boolean isSystemDarkMode(Resources resources) {
            Intrinsics.checkNotNullParameter(resources, "resources");
            // Example: with night mode on, uiMode & UI_MODE_NIGHT_MASK equals UI_MODE_NIGHT_YES
            // and this returns true. NIGHT_NO or NIGHT_UNDEFINED return false.
            return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }


        public final SystemBarStyle create(int lightColor, int darkColor, Function1 detectDarkMode) {
            Intrinsics.checkNotNullParameter(detectDarkMode, "detectDarkMode");
            // Contrast mode is fixed at 0, so getColorWithContrast returns 0 for every style built
            // here.
            return new SystemBarStyle(lightColor, darkColor, 0, detectDarkMode, null);
        }
    }

    public SystemBarStyle(int lightColor, int darkColor, int contrastMode, Function1 detectDarkMode, DefaultConstructorMarker marker) {
        this(lightColor, darkColor, contrastMode, detectDarkMode);
    }

    public final int getDarkColor() {
        return this.darkColor;
    }

    public final Function1 getDetectDarkMode() {
        return this.detectDarkMode;
    }

    public final int getContrastMode() {
        return this.contrastMode;
    }

    public final int getColor(boolean darkMode) {
        return darkMode ? this.darkColor : this.lightColor;
    }

    public final int getColorWithContrast(boolean darkMode) {
        if (this.contrastMode == 0) {
            // A zero ARGB value is transparent. SystemBarsApi29 pairs this with enforced
            // navigation-bar contrast whenever contrastMode is 0.
            return 0;
        }
        if (darkMode) {
            return this.darkColor;
        }
        return this.lightColor;
    }
}
