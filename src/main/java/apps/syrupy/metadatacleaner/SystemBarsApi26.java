package apps.syrupy.metadatacleaner;

import M.W0_2;
import M.i0_2;

import android.view.View;
import android.view.Window;
import kotlin.jvm.internal.Intrinsics;

/**
 * Unlike the legacy variant, the navigation color follows darkNavigationBar. Both controller calls
 * receive the negated dark flags.
 */
class SystemBarsApi26 extends WindowSetupBase {
    public SystemBarsApi26() {
    }

    @Override
    public void applyInsets(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        i0_2.b(window, false);
        window.setStatusBarColor(statusBarStyle.getColor(darkStatusBar));
        window.setNavigationBarColor(navigationBarStyle.getColor(darkNavigationBar));
        W0_2 insetsController = new W0_2(window, view);
        insetsController.b(!darkStatusBar);
        insetsController.a(!darkNavigationBar);
    }
}
