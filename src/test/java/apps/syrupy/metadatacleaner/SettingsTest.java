/*
 * Drives SettingsActivity's preference fragment as a user would and checks each setting's effect.
 * The checks cover the stored value, the summary, any confirmation or permission dialog, whether
 * the screen restarts, and what the next cleaning job writes. choose() and toggle() first pass the
 * new value to the preference's change listener and store it only if the listener accepts, in the
 * same order the list dialog and a tap use. Static flags on MainActivity and
 * MetadataRemovalService and the default night mode live beyond a single test, so they are reset
 * around each one.
 */
package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SettingsActivity and its fragment: each preference takes effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * This runs both before and after each test, because a leftover recreate flag, cancel flag or
     * night mode would change the outcome of the next test in the same JVM.
     */
    @Before
    @After
    public void resetStatics() {
        MainActivity.recreatePending = false;
        MetadataRemovalService.cancelRequested = false;
        AppCompatDelegate.setDefaultNightMode(-1);
    }

    /**
     * Opens settings through MainActivity's Settings menu item, using the intent MainActivity
     * started. open() builds SettingsActivity directly instead.
     */
    private static SettingsActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Preference pref(SettingsActivity settings, String key) {
        // The fragment is placed in android.R.id.content. A key it does not hold gives null, and
        // the cast that follows then fails.
        return ((SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Chooses a list entry as the list dialog does. */
    private static void choose(ListPreference list, String value) {
        // A rejected value leaves storage untouched. This is how declining the replace
        // confirmation keeps "0".
        if (accepts(list, value)) {
            list.setValue(value);
        }
    }

    /** Flips a switch as a tap does. */
    private static void toggle(TwoStatePreference preference) {
        // The switch is asked about the opposite of its current state. Calling toggle twice
        // returns it to where it started only if both changes are accepted.
        boolean newValue = !preference.isChecked();
        if (accepts(preference, newValue)) {
            preference.setChecked(newValue);
        }
    }

    /**
     * With no listener every value is accepted. Otherwise the listener's answer decides, as it
     * does before the framework saves a value.
     */
    private static boolean accepts(Preference preference, Object value) {
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        return listener == null || listener.onPreferenceChange(preference, value);
    }

    private static String stored(String key) {
        // Reads the default shared preferences directly, so it shows what was committed rather
        // than what the preference objects display. It gives null for a key never stored.
        return PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getString(key, null);
    }

    /**
     * Both conditions are needed: the configuration's night bit must be set, and the theme
     * background's luminance must be below 0.5. A night configuration with a light theme therefore
     * does not count as dark.
     */
    private static boolean isDark(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int background = a.getColor(0, 0);
        a.recycle();
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                && Color.luminance(background) < 0.5;
    }

    @Test
    public void themeChoiceIsStoredAppliedAndRecreates() {
        SettingsActivity settings = openFromMain();
        assertFalse(isDark(settings));
        ListPreference theme = (ListPreference) pref(settings, "theme");

        // Choosing "2" stores it, sets the default night mode to 2 and shows "Dark". The settings
        // screen then finishes, starts itself again and marks MainActivity for recreation, and the
        // new instance comes up dark.
        choose(theme, "2");

        assertEquals("2", stored("theme"));
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", theme.getSummary().toString());
        assertTrue(MainActivity.recreatePending);
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(isDark(Robolectric.buildActivity(SettingsActivity.class, again).setup().get()));

        MainActivity.recreatePending = false;
        AppCompatDelegate.setDefaultNightMode(-1); // a cold start: the stored theme applies to the first screen
        assertTrue(isDark(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // "2" is already stored, so choosing it again changes nothing and the screen stays open.
        // "1" differs, so the screen restarts and MainActivity comes up light.
        SettingsActivity dark = open();
        choose((ListPreference) pref(dark, "theme"), "2");
        assertFalse("already dark: no recreate", dark.isFinishing());
        choose((ListPreference) pref(dark, "theme"), "1");
        assertTrue(dark.isFinishing());
        assertFalse(isDark(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void replaceNeedsConfirmation() {
        SettingsActivity settings = open();
        ListPreference operation = (ListPreference) pref(settings, "file_operation_type");
        assertEquals("Save cleaned copies", operation.getSummary().toString());

        // Choosing "1" shows a confirmation instead of storing the value. Declining it keeps "0".
        choose(operation, "1");
        Jobs.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0", stored("file_operation_type"));

        choose(operation, "1");
        assertEquals("Replace original photos?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", stored("file_operation_type"));
        assertEquals("Replace the originals", operation.getSummary().toString());

        // Going back to "0" needs no confirmation, so the number of shown dialogs does not change.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        choose(operation, "0");
        assertEquals("0", stored("file_operation_type"));
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void outputFolderTreeIsStoredAndReceivesTheNextJob() throws Exception {
        SettingsActivity settings = open();
        Preference folder = pref(settings, "output_folder");
        // The click is made through the preference's click listener. It shows a tip toast and
        // starts the document tree picker.
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        assertEquals("Choose the folder where cleaned photos are saved.", ShadowToast.getTextOfLatestToast());
        Intent picker = Jobs.requestOf(settings);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // An OK result without a URI is refused with a toast, and nothing is stored.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("The selected folder is not valid.", ShadowToast.getTextOfLatestToast());

        File treeFolder = new File(Jobs.app().getCacheDir(), "tree");
        // The tree is backed by a real folder, so the job's output can be checked as a plain file
        // inside treeFolder.
        Uri tree = TreeProvider.install(treeFolder);
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), AppStateHelper.getOutputFolder(Jobs.app()));
        assertTrue(AppStateHelper.isOutputDirDocumentTree(Jobs.app()));
        // The summary is read only after the main looper is idled, so work posted by the result
        // handler runs first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Cleaned", pref(settings, "output_folder").getSummary().toString());

        // Toasts are reset so that a null latest toast proves the tip was not shown a second time.
        ShadowToast.reset();
        folder = pref(settings, "output_folder");
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        assertNull("the tip shows once", ShadowToast.getTextOfLatestToast());

        // The next job writes its copy into the tree's folder under the original name, with no
        // failures and without the EXIF Make tag.
        Jobs.pickAndClean(Jobs.original("tree.jpg", Jobs.jpegWithMetadata()));
        File cleaned = new File(treeFolder, "tree.jpg");
        assertTrue(cleaned.exists());
        assertEquals(0, MetadataRemovalService.failedCount);
        assertNull(new ExifInterface(cleaned.getPath()).getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void orientationAndIptcSwitchesChangeTheNextJob() throws Exception {
        SettingsActivity settings = open();
        // Each switch is flipped once from its stored default. In the job that follows,
        // Orientation reads as ORIENTATION_UNDEFINED rather than the NORMAL fallback, so the tag
        // is present but its source value is gone. The IPTC caption is kept and the XMP namespace
        // is gone.
        toggle((TwoStatePreference) pref(settings, "metadata_settings_keep_orientation"));
        toggle((TwoStatePreference) pref(settings, "metadata_settings_remove_iptc"));

        Jobs.pickAndClean(Jobs.original("switches.jpg", Jobs.jpegWithMetadata()));

        File cleaned = new File(Jobs.outputFolder(), "switches.jpg");
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED,
                new ExifInterface(cleaned.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        assertTrue(Jobs.contains(cleaned, Jobs.CAPTION));
        assertFalse(Jobs.contains(cleaned, Jobs.XMP_NAMESPACE));
    }

    @Test
    public void notificationSwitchFollowsThePermission() {
        SettingsActivity settings = openFromMain();
        TwoStatePreference notifications = (TwoStatePreference) pref(settings, "android_13_show_foreground_notification");

        // Turning the switch on first requests the permission with code 400 and records that it
        // was asked. The setting stays off until the permission is granted.
        toggle(notifications);
        assertEquals(400, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertTrue(NotificationPermissionDialogs.isNotificationPermissionAsked(settings));
        assertFalse(AppStateHelper.isForegroundNotificationAllowed(settings));

        // Once asked, with no rationale flag set, a second try shows a dialog whose positive
        // button opens the app's details page in system settings.
        toggle(notifications);
        assertEquals("Notifications are off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(settings.getString(R.string.notification_permission_settings_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // With the rationale flag set, the dialog explains instead, and its positive button
        // requests the permission again with the same code.
        shadowOf(Jobs.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        toggle(notifications);
        assertEquals("Allow notifications?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(settings.getString(R.string.notification_permission_rationale_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(400, shadowOf(settings).getLastRequestedPermission().requestCode);

        // The permission is granted before the result is delivered, so the handler sees it. The
        // preference is looked up again after idling to read the refreshed switch.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        settings.onRequestPermissionsResult(400, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppStateHelper.isForegroundNotificationAllowed(settings));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        notifications = (TwoStatePreference) pref(settings, "android_13_show_foreground_notification");
        assertTrue(notifications.isChecked());

        // Robolectric has no permission controller to bind for revokeSelfPermissionOnKill.
        shadowOf(Jobs.app()).declareActionUnbindable("android.permission.PermissionControllerService");
        // Turning the switch off schedules the revoke for when the app closes. The setting becomes
        // false with a refresh pending, and the switch is disabled.
        toggle(notifications);
        assertFalse(AppStateHelper.isForegroundNotificationAllowed(settings));
        assertTrue(AppStateHelper.isForegroundNotificationRefreshPending(settings));
        assertEquals("The permission is revoked when the app closes.", ShadowToast.getTextOfLatestToast());
        assertFalse(notifications.isEnabled());

        // In the same process MainActivity leaves the pending refresh in place and the setting
        // stays off.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("not in the same process", AppStateHelper.isForegroundNotificationRefreshPending(Jobs.app()));
        assertFalse(AppStateHelper.isForegroundNotificationAllowed(Jobs.app()));

        // With notificationStateChecked cleared, MainActivity reads the permission again, which is
        // still granted here, so it clears the pending flag and turns the setting back on.
        MainActivity.notificationStateChecked = false; // a new process
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AppStateHelper.isForegroundNotificationRefreshPending(Jobs.app()));
        assertTrue("MainActivity syncs from the permission", AppStateHelper.isForegroundNotificationAllowed(Jobs.app()));
    }

    @Test
    public void dynamicColoursSwitchFlipsAndRecreates() {
        SettingsActivity settings = open();
        assertTrue(AppStateHelper.isDynamicColorsEnabled(settings));

        // Dynamic colours start enabled. One flip turns them off and, as with the theme, finishes
        // the screen and marks MainActivity for recreation.
        toggle((TwoStatePreference) pref(settings, "dynamic_colors_enabled"));

        assertFalse(AppStateHelper.isDynamicColorsEnabled(settings));
        assertTrue(MainActivity.recreatePending);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void upReturnsToMain() {
        SettingsActivity settings = open();
        // The home item acts as Up: it starts MainActivity and finishes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void summariesFollowTheStoredValues() {
        // The values are committed before the screen opens, so the summaries come from storage.
        // "7" matches no list entry and leaves no summary, while a plain path is shown unchanged.
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit()
                .putString("new_copies_filename", "7").putString("output_folder", "/storage/Out").commit();
        SettingsActivity settings = open();
        assertNull("an unknown list value clears the summary", pref(settings, "new_copies_filename").getSummary());
        assertEquals("/storage/Out", pref(settings, "output_folder").getSummary().toString());
    }

    @Test
    public void displayPathFallsBackStepByStep() {
        // Three cases are covered. A tree id of primary:DCIM/Camera, percent-encoded, gives its
        // last folder "Camera". An empty tree id gives the segment "tree". A URI with no path
        // gives the URI string itself.
        assertEquals("Camera", DocumentTreeHelper.getDisplayPath(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM%2FCamera")));
        assertEquals("tree", DocumentTreeHelper.getDisplayPath(Uri.parse("content://host/tree/")));
        assertEquals("content://host", DocumentTreeHelper.getDisplayPath(Uri.parse("content://host")));
    }
}
