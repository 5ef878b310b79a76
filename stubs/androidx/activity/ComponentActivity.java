package androidx.activity;

import android.app.Activity;

/** Stand-in for androidx ComponentActivity: a platform Activity whose back press goes through an OnBackPressedDispatcher. */
public class ComponentActivity extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(this::onPlatformBackPressed);

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    private void onPlatformBackPressed() {
        super.onBackPressed();
    }
}
