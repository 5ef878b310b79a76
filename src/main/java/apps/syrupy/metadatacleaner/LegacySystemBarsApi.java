/*
 * Lays the window out edge to edge and colors the system bars. The status bar gets its style's
 * color for darkStatusBar, plus the light appearance when that flag is false. The navigation bar
 * always takes its style's dark color. darkNavigationBar is not read, so the navigation bar's icon
 * appearance is left as it was.
 */
package apps.syrupy.metadatacleaner;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

final class LegacySystemBarsApi extends WindowSetupBase {
    public LegacySystemBarsApi() {
    }

    @Override
    public void applyInsets(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getColor(darkStatusBar));
        window.setNavigationBarColor(navigationBarStyle.getDarkColor());
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
        insetsController.setAppearanceLightStatusBars(!darkStatusBar);
    }
}
