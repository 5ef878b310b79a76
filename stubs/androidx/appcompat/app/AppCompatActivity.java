package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.activity.ComponentActivity;

/** Stand-in for androidx AppCompatActivity over the platform action bar and AppCompatDelegate's night mode. */
public class AppCompatActivity extends ComponentActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == 1 || mode == 2) {
            Configuration override = new Configuration();
            override.uiMode = mode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
            applyOverrideConfiguration(override);
        }
    }

    /** The support action bar, or null when the theme has none. */
    public a_2 w0() {
        return getActionBar() == null ? null : new a_2(getActionBar());
    }
}
