package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** Stand-in for androidx WindowInsetsControllerCompat: light status-bar and navigation-bar icons. */
public final class WindowInsetsControllerCompat {
    private final WindowInsetsController controller;

    /**
     * Ignores the view, which androidx uses below API 30.
     */
    public WindowInsetsControllerCompat(Window window, View view) {
        controller = window.getInsetsController();
    }

    public void setAppearanceLightStatusBars(boolean lightStatusBar) {
        set(lightStatusBar, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public void setAppearanceLightNavigationBars(boolean lightNavigationBar) {
        set(lightNavigationBar, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    private void set(boolean on, int appearance) {
        if (controller != null) {
            controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
        }
    }
}
