/*
 * Keeps the layout and icon handling of SystemBarsApi26, but takes bar colors from
 * getColorWithContrast and sets the system's contrast enforcement for each bar. The display-cutout
 * setting comes from the setupWindow inherited from SystemBarsApi27.
 */
package apps.syrupy.metadatacleaner;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

class SystemBarsApi29 extends SystemBarsApi27 {
    public SystemBarsApi29() {
    }

    @Override
    public void applyInsets(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // For styles built by SystemBarStyle.Factory.create, contrastMode is 0, so both bars get
        // color 0, which is transparent.
        window.setStatusBarColor(statusBarStyle.getColorWithContrast(darkStatusBar));
        window.setNavigationBarColor(navigationBarStyle.getColorWithContrast(darkNavigationBar));
        // The status bar never gets a system scrim. The navigation bar gets one only when its
        // style's contrastMode is 0, which keeps contrast behind a transparent navigation bar.
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(navigationBarStyle.getContrastMode() == 0);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
        insetsController.setAppearanceLightStatusBars(!darkStatusBar);
        insetsController.setAppearanceLightNavigationBars(!darkNavigationBar);
    }
}
