package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Utility class to handle edge-to-edge display and window insets
 */
public abstract class EdgeToEdgeHelper {

    /**
     * Enable edge-to-edge mode and apply window insets
     * @param activity The ComponentActivity to apply edge-to-edge settings to
     */
    public static void setupEdgeToEdge(ComponentActivity activity) {
        // Enable edge-to-edge display
        ActivityHelper.configure(activity);

        // Apply window insets
        applyInsets(activity);
    }

    /**
     * Apply window insets as padding to the decor view and add the resolved
     * theme dimension to the top padding of the content view
     * @param activity The activity to apply insets to
     */
    public static void applyInsets(Activity activity) {
        Window window = activity.getWindow();

        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Pad the decor view by the insets and consume them
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.captionBar() | WindowInsetsCompat.Type.displayCutout());

            // Apply the insets as padding to the view
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        // The extra top padding is added to the content view's existing padding. For example, 8px
        // plus a resolved 56px gives 64px, and calling applyInsets again adds it again.
        try {
            // Resolve the height from the theme attribute
            TypedValue typedValue = new TypedValue();
            // Stays 0 when the attribute does not resolve, leaving the top padding unchanged.
            int actionBarHeight = 0;
            if (activity.getTheme().resolveAttribute(2130968581, typedValue, true)) {
                // Converts the dimension to pixels using the display metrics; for example, 56dp at
                // density 2.0 gives 112px.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        typedValue.data, activity.getResources().getDisplayMetrics());
            }

            // Get the content view, falling back to a lookup through the decor view
            View contentView = activity.findViewById(android.R.id.content);
            // Looks the content view up again through the decor view if the activity lookup
            // returns null.
            if (contentView == null) {
                contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }

            if (contentView != null) {
                // Additional top padding for the content
                contentView.setPadding(
                        contentView.getPaddingLeft(),
                        contentView.getPaddingTop() + actionBarHeight,
                        contentView.getPaddingRight(),
                        contentView.getPaddingBottom()
                );
            }
        } catch (Exception e) {
            // Ignore any failures while adjusting the padding
        }
    }
}
