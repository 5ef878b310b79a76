package apps.syrupy.metadatacleaner;

import android.view.Window;
import kotlin.jvm.internal.Intrinsics;

/**
 * Same as SystemBarsApi29 except that the window attributes get 3 instead of 1.
 */
final class SystemBarsApi30 extends SystemBarsApi29 {
    public SystemBarsApi30() {
    }

    @Override
    public void setupWindow(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        androidx.activity.u_2.a(window.getAttributes(), 3);
    }
}
