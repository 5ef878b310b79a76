package apps.syrupy.metadatacleaner;

import android.view.Window;

/**
 * Same as SystemBarsApi29 except that the window attributes get 3 instead of 1.
 */
final class SystemBarsApi30 extends SystemBarsApi29 {
    public SystemBarsApi30() {
    }

    @Override
    public void setupWindow(Window window) {
        U2.l_2.e(window, "window");
        androidx.activity.u_2.a(window.getAttributes(), 3);
    }
}
