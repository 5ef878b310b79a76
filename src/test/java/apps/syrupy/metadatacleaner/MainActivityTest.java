/*
 * Opens MainActivity with native graphics and checks the two start buttons, the menu titles and
 * that the content lies below the action bar. It then prints the visible texts and menu titles and
 * saves a PNG of the whole window. The start.screenshot system property sets where the PNG goes,
 * so the output location can change without editing the test.
 */
package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;

/** The start: MainActivity opens with its buttons and menu. Also prints its texts and writes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void opensWithButtonsAndMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, so layout is finished before any sizes or
        // positions are read.
        shadowOf(Looper.getMainLooper()).idle();

        Button select = activity.findViewById(R.id.buttonSelectPhotos);
        Button take = activity.findViewById(R.id.buttonTakePhoto);
        assertEquals("Select photos", select.getText().toString());
        assertEquals("Take photo", take.getText().toString());
        assertTrue(select.isShown() && take.isShown());
        // RoboMenu is a standalone menu, so onCreateOptionsMenu is called directly to fill it.
        // Privacy options must start hidden.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertEquals("Remove ads", menu.findItem(R.id.action_remove_ads).getTitle());
        assertFalse(menu.findItem(R.id.action_privacy_options).isVisible());

        int[] location = new int[2];
        // Window coordinates are used. A y value at least as large as the action bar's height
        // means the buttons are not covered by the bar.
        select.getLocationInWindow(location);
        assertTrue("content sits below the action bar", location[1] >= activity.getActionBar().getHeight());

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getActionBar().getTitle());
        printTexts(decor);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
        }
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero. Native graphics mode is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The default path is relative to the working directory. Its folder must already exist, or
        // the stream cannot be opened.
        String path = System.getProperty("start.screenshot", "target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /**
     * Walks the view tree depth first and prints every shown, non-empty TextView. Buttons are
     * TextViews, so their labels are printed too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
