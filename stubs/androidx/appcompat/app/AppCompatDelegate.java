package androidx.appcompat.app;

/**
 * Stand-in for androidx AppCompatDelegate's default night mode. AppCompatActivity applies it to
 * each activity it creates.
 */
public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    /**
     * Only stores the mode, whereas AppCompat also recreates running activities.
     */
    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
