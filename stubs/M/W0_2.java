package M;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** Stand-in for androidx WindowInsetsControllerCompat: light status-bar and navigation-bar icons. */
public final class W0_2 {
    private final WindowInsetsController controller;

    public W0_2(Window window, View view) {
        controller = window.getInsetsController();
    }

    public void b(boolean lightStatusBar) {
        set(lightStatusBar, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public void a(boolean lightNavigationBar) {
        set(lightNavigationBar, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    private void set(boolean on, int appearance) {
        if (controller != null) {
            controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
        }
    }
}
