/*
 * Lays the window out edge to edge and colors both system bars from their styles, choosing each
 * bar's light or dark color by that bar's own flag. Each bar gets the light appearance, meaning
 * dark icons, when its dark flag is false. SystemBarsApi27 and SystemBarsApi29 extend this class.
 */
package apps.syrupy.metadatacleaner;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

class SystemBarsApi26 extends WindowSetupBase {
    public SystemBarsApi26() {
    }

    @Override
    public void applyInsets(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        // With decor fitting turned off, content draws behind the bars, so views must apply the
        // system insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getColor(darkStatusBar));
        window.setNavigationBarColor(navigationBarStyle.getColor(darkNavigationBar));
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
        insetsController.setAppearanceLightStatusBars(!darkStatusBar);
        insetsController.setAppearanceLightNavigationBars(!darkNavigationBar);
    }
}
