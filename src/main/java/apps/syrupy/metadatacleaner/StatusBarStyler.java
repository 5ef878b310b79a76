package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.color.SurfaceColors;

/**
 * Utility class to handle status bar styling based on the surface color.
 * Sets the status bar color and picks the status bar appearance
 * based on the brightness of that color.
 */
public abstract class StatusBarStyler {
    /**
     * Applies status bar styling based on the surface color
     * @param activity The activity hosting the content view
     * @param window The window to apply status bar styling to
     */
    public static void applyStatusBarStyle(Activity activity, Window window) {
        // Callers run this before setContentView, which is why the content view may still be
        // missing.
        try {
            // Get the surface color for this activity
            int color = SurfaceColors.SURFACE_2.getColor(activity);

            // Set status bar color
            window.setStatusBarColor(color);

            // peekDecorView does not create the decor view, so it can return null this early.
            View rootView = window.peekDecorView();
            View contentView = activity.findViewById(android.R.id.content);
            if (rootView == null) {
                // Fallback if decorView is not available
                if (contentView != null) {
                    rootView = contentView;
                }
            }

            // Without a root view the color is still set, but the appearance is left unchanged.
            WindowInsetsControllerCompat windowInsetsController = null;
            if (rootView != null) {
                windowInsetsController = new WindowInsetsControllerCompat(window, rootView);
            }

            // Use the light status bar appearance unless the color is dark
            if (windowInsetsController != null) {
                boolean setLightIcons = !isDarkColor(color);
                windowInsetsController.setAppearanceLightStatusBars(setLightIcons);
            }
        } catch (Exception e) {
            // Ignore any failures related to status bar styling
        }
    }

    /**
     * Checks if a color is considered dark based on luminance
     * @param color The color to check
     * @return True if the color is dark, false otherwise
     */
    private static boolean isDarkColor(int color) {
        double luminance = Color.luminance(color);
        // A luminance of exactly 0.5 counts as light.
        return luminance < 0.5;
    }
}
