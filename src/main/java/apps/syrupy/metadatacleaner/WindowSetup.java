package apps.syrupy.metadatacleaner;

import android.view.View;
import android.view.Window;

/** Implements window setup. */
interface WindowSetup {

  /**
   * Sets up the given window
   *
   * @param window The given window
   */
  void setupWindow(Window window);

  /**
   * Applies the status and navigation bar styles to the given window and view
   *
   * @param statusBarStyle The status bar style
   * @param navigationBarStyle The navigation bar style
   * @param window The window to apply to
   * @param view The view to apply to
   * @param darkStatusBar Whether the status bar is dark
   * @param darkNavigationBar Whether the navigation bar is dark
   */
  void applyInsets(
      SystemBarStyle statusBarStyle,
      SystemBarStyle navigationBarStyle,
      Window window,
      View view,
      boolean darkStatusBar,
      boolean darkNavigationBar);
}
