package androidx.appcompat.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

/** Stand-in for androidx AppCompatActivity over the platform action bar and AppCompatDelegate's night mode. */
public class AppCompatActivity extends ComponentActivity {
    private Resources nightResources;
    private Resources.Theme nightTheme;

    /**
     * The default night mode, also one set before super.onCreate, applies to this activity as
     * AppCompat's does: it gets its own resources and theme in that mode, leaving the shared ones
     * as they are.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        int night = mode == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        // Only the no and yes modes are applied here, and any other value keeps the system
        // setting, whereas AppCompat also follows battery saver for its auto-battery mode.
        if ((mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES) && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != night) {
            Configuration override = new Configuration();
            override.uiMode = night;
            nightResources = createConfigurationContext(override).getResources();
            nightTheme = nightResources.newTheme();
            nightTheme.applyStyle(getThemeResId(), true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        return nightResources != null ? nightResources : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return nightTheme != null ? nightTheme : super.getTheme();
    }

    /** The support action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
