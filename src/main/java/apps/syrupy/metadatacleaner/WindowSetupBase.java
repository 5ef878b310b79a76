/*
 * Base for window setup implementations that only checks the window is non-null before any setup.
 */
package apps.syrupy.metadatacleaner;

import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

/** Base class for implementations of [WindowSetup]. */
abstract class WindowSetupBase implements WindowSetup {
  public WindowSetupBase() {}

  @Override
  public void setupWindow(Window window) {
    // Kotlin's intrinsic check throws if window is null.
    Intrinsics.checkNotNullParameter(window, "window");
  }
}
