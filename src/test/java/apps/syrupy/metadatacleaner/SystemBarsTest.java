package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.google.android.material.color.SurfaceColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Status-bar styling and edge-to-edge on the screens, and each WindowSetup and SystemBarStyle rule. */
@RunWith(RobolectricTestRunner.class)
public class SystemBarsTest {
    private static final int LIGHT = 0xFFEEEEEE;
    private static final int DARK = 0xFF111111;

    private static boolean lightStatusIcons(Window window) {
        return (window.getInsetsController().getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    private static void assertEdgeToEdge(Activity activity, boolean night) {
        Window window = activity.getWindow();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        assertFalse(window.isStatusBarContrastEnforced());
        assertTrue(window.isNavigationBarContrastEnforced());
        assertEquals(!night, lightStatusIcons(window));
    }

    @Test
    public void screensGoEdgeToEdgeInLightMode() {
        assertEdgeToEdge(Robolectric.buildActivity(MainActivity.class).setup().get(), false);
        assertEdgeToEdge(Robolectric.buildActivity(SettingsActivity.class).setup().get(), false);
        assertEdgeToEdge(Robolectric.buildActivity(CompletedActivity.class).setup().get(), false);
    }

    @Test
    @Config(qualifiers = "night")
    public void screensGoEdgeToEdgeInNightMode() {
        assertEdgeToEdge(Robolectric.buildActivity(MainActivity.class).setup().get(), true);
        assertEdgeToEdge(Robolectric.buildActivity(SubscriptionManageActivity.class).setup().get(), true);
    }

    @Test
    public void insetsPadTheDecorViewAndAreConsumed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();

        WindowInsets left = decor.dispatchApplyWindowInsets(insets);

        assertEquals(24, decor.getPaddingTop());
        assertEquals(48, decor.getPaddingBottom());
        assertTrue(left.isConsumed());
        int[] location = new int[2];
        main.findViewById(R.id.buttonSelectPhotos).getLocationInWindow(location);
        assertTrue(location[1] >= main.getActionBar().getHeight());
    }

    @Test
    public void statusBarTakesTheRaisedSurfaceColour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Window window = main.getWindow();
        StatusBarStyler.applyStatusBarStyle(main, window);
        int surface = SurfaceColors.SURFACE_2.getColor(main);
        assertEquals(surface, window.getStatusBarColor());
        assertEquals(Color.luminance(surface) >= 0.5, lightStatusIcons(window));
    }

    @Test
    public void eachWindowSetupFollowsItsRules() {
        Window window = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow();
        View view = window.getDecorView();
        SystemBarStyle status = SystemBarStyle.FACTORY.create(LIGHT, DARK, dark -> false);
        SystemBarStyle navigation = SystemBarStyle.FACTORY.create(LIGHT, DARK, dark -> false);

        new LegacySystemBarsApi().applyInsets(status, navigation, window, view, false, false);
        assertEquals(LIGHT, window.getStatusBarColor());
        assertEquals("legacy: always the dark navigation colour", DARK, window.getNavigationBarColor());
        assertTrue(lightStatusIcons(window));

        new SystemBarsApi26().applyInsets(status, navigation, window, view, true, false);
        assertEquals(DARK, window.getStatusBarColor());
        assertEquals(LIGHT, window.getNavigationBarColor());
        assertFalse(lightStatusIcons(window));

        new SystemBarsApi27().setupWindow(window);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        new SystemBarsApi30().setupWindow(window);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);

        SystemBarStyle contrasted = new SystemBarStyle(LIGHT, DARK, 1, dark -> true, null);
        new SystemBarsApi29().applyInsets(contrasted, contrasted, window, view, false, true);
        assertEquals(LIGHT, window.getStatusBarColor());
        assertEquals(DARK, window.getNavigationBarColor());
        assertFalse("contrast mode 1: no scrim", window.isNavigationBarContrastEnforced());
    }

    @Test
    public void styleColoursAndDarkModeDetection() {
        SystemBarStyle made = SystemBarStyle.FACTORY.create(LIGHT, DARK, dark -> true);
        assertEquals(DARK, made.getColor(true));
        assertEquals(LIGHT, made.getColor(false));
        assertEquals("factory styles are transparent", 0, made.getColorWithContrast(true));
        assertEquals(0, made.getContrastMode());

        kotlin.jvm.functions.Function1 given = dark -> true;
        assertSame(given, SystemBarStyle.Factory.createDefault(SystemBarStyle.FACTORY, LIGHT, DARK, given, 0, null).getDetectDarkMode());
        SystemBarStyle system = SystemBarStyle.Factory.createDefault(SystemBarStyle.FACTORY, LIGHT, DARK, given, 4, null);
        assertEquals(false, system.getDetectDarkMode().invoke(Jobs.app().getResources()));
    }
}
