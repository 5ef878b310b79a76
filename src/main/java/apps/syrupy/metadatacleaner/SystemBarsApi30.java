package apps.syrupy.metadatacleaner;

import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Same as SystemBarsApi29 except that the window may use any edge of a display cutout, not only
 * the short ones.
 */
final class SystemBarsApi30 extends SystemBarsApi29 {
    public SystemBarsApi30() {
    }

    @Override
    public void setupWindow(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
