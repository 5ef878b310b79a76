package apps.syrupy.metadatacleaner;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;

/**
 * Edge-to-edge entry: transparent status bar, a light or dark scrim behind the navigation bar,
 * each styled by the night mode, through the WindowSetup that fits the SDK level.
 */
public abstract class ActivityHelper {
    // Light and dark scrims behind the navigation bar.
    private static final int LIGHT_SCRIM = 0xE6FFFFFF;
    private static final int DARK_SCRIM = 0x801B1B1B;

    public static void configure(ComponentActivity activity) {
        // Mask 4: no detectDarkMode is given, so each style follows the system night setting.
        SystemBarStyle statusBarStyle = SystemBarStyle.Factory.createDefault(SystemBarStyle.FACTORY, 0, 0, null, 4, null);
        SystemBarStyle navigationBarStyle = SystemBarStyle.Factory.createDefault(SystemBarStyle.FACTORY, LIGHT_SCRIM, DARK_SCRIM, null, 4, null);
        Window window = activity.getWindow();
        View view = window.getDecorView();
        boolean darkStatusBar = (Boolean) statusBarStyle.getDetectDarkMode().invoke(view.getResources());
        boolean darkNavigationBar = (Boolean) navigationBarStyle.getDetectDarkMode().invoke(view.getResources());
        WindowSetup windowSetup;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowSetup = new SystemBarsApi30();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            windowSetup = new SystemBarsApi29();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowSetup = new SystemBarsApi27();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowSetup = new SystemBarsApi26();
        } else {
            windowSetup = new LegacySystemBarsApi();
        }
        windowSetup.applyInsets(statusBarStyle, navigationBarStyle, window, view, darkStatusBar, darkNavigationBar);
        windowSetup.setupWindow(window);
    }
}
