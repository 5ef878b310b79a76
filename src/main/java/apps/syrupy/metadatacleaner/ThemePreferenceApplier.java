/*
 * Maps the stored "theme" preference to AppCompat's default night mode. "1" means light and "2"
 * means dark. Anything else, including the default "0", follows the system.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

abstract class ThemePreferenceApplier {
     static void applyThemePreference(Activity activity) {
        String string = PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", "0");
        int nightMode;
        if (string.equals("1")) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (string.equals("2")) {
            nightMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        // Skipped when the mode is unchanged, since setting a new mode makes AppCompat reapply it
        // to running activities.
        if (nightMode != AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
    }
}
