package apps.syrupy.metadatacleaner;

import android.view.Window;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes 1 to androidx.activity.u_2.a with the window attributes, where SystemBarsApi30 passes 3.
 */
class SystemBarsApi27 extends SystemBarsApi26 {
    public SystemBarsApi27() {
    }

    @Override
    public void setupWindow(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        androidx.activity.u_2.a(window.getAttributes(), 1);
    }
}
