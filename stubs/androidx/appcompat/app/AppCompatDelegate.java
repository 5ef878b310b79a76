package androidx.appcompat.app;

/**
 * Stand-in for androidx AppCompatDelegate's default night mode: -1 follows the system, 1 light,
 * 2 dark. AppCompatActivity applies it to each activity it creates.
 */
public abstract class AppCompatDelegate {
    private static int defaultNightMode = -1;

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
