package apps.syrupy.metadatacleaner;

import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lets the window use the short edges of a display cutout, where SystemBarsApi30 lets it use any
 * edge.
 */
class SystemBarsApi27 extends SystemBarsApi26 {
    public SystemBarsApi27() {
    }

    @Override
    public void setupWindow(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
