package apps.syrupy.metadatacleaner;

import M.W0_2;
import M.i0_2;

import android.view.View;
import android.view.Window;

/**
 * The navigation bar always gets the dark color whatever darkNavigationBar says. Only the
 * status-bar controller call uses a flag.
 */
final class LegacySystemBarsApi extends WindowSetupBase {
    public LegacySystemBarsApi() {
    }

    @Override
    public void applyInsets(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        U2.l_2.e(statusBarStyle, "statusBarStyle");
        U2.l_2.e(navigationBarStyle, "navigationBarStyle");
        U2.l_2.e(window, "window");
        U2.l_2.e(view, "view");
        i0_2.b(window, false);
        window.setStatusBarColor(statusBarStyle.getColor(darkStatusBar));
        window.setNavigationBarColor(navigationBarStyle.getDarkColor());
        W0_2 insetsController = new W0_2(window, view);
        insetsController.b(!darkStatusBar);
    }
}
