package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class for enforcing a daily ad click limit
 */
abstract class AdClickLimiter {

    /**
     * Both values live in default shared preferences; the interval start is stored in seconds.
     */
    private static final String PREFS_AD_CLICKS = "adlim_clks";
    private static final String PREFS_LAST_INTERVAL = "adlim_lastinterval";

    /**
     * Increment next ad click counter
     *
     * @param context the context to use
     */
    static void incrementAdClicks(Context context) {
        // Reading through getAdClicks resets an expired window first, so the first click after
        // expiry stores 1.
        int nextClickCount = getAdClicks(context) + 1;

        // Update stored preferences
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt(PREFS_AD_CLICKS, nextClickCount);
        prefEditor.commit();
    }

    /**
     * Records an ad click, incrementing the counter
     *
     * @param context the context to use
     */
    static void recordAdClick(Context context) {
        incrementAdClicks(context);
    }

    /**
     * Check if an additional ad click is within the daily limit (10 clicks per 24 hours)
     *
     * @param context the context to use
     * @return true if another click is allowed, false if limit has been reached
     */
    static boolean isAdClickAllowed(Context context) {
        // Check if the user has reached the daily limit (10 clicks)
        return getAdClicks(context) < 10L;
    }

    /**
     * Get the current number of ad clicks for today
     *
     * @param context the context to use
     * @return number of ad clicks for the current interval
     */
    static int getAdClicks(Context context) {
        // The window runs 86400 seconds from its stored start rather than by calendar day. For
        // example, a start of 1,000,000 resets once the current time passes 1,086,400.
        long lastInterval = getLastIntervalStart(context);
        long oneDayAgo = nowSeconds() - 86400L; // 24 hours in seconds

        // If the last interval is too old, reset the interval
        if (lastInterval < oneDayAgo || nowSeconds() < lastInterval) {
            // A start in the future, or the default 0 before any save, also resets the count and
            // starts a new window now.
            resetAdClicks(context);
            saveLastIntervalStart(context);
            return 0;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_AD_CLICKS, 0);
    }

    /**
     * Reset the click counter to zero
     *
     * @param context the context to use
     */
    static void resetAdClicks(Context context) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt(PREFS_AD_CLICKS, 0);
        prefEditor.commit();
    }

    /**
     * Save the current timestamp as the start of the current interval
     *
     * @param context the context to use
     */
    static void saveLastIntervalStart(Context context) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit() writes synchronously, so the next read already sees the new start.
        prefEditor.putLong(PREFS_LAST_INTERVAL, nowSeconds());
        prefEditor.commit();
    }

    /**
     * Get the timestamp of the last interval start
     *
     * @param context the context to use
     * @return timestamp in seconds of the last interval start
     */
    static long getLastIntervalStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_LAST_INTERVAL, 0);
    }

    /**
     * Get the current time in seconds
     *
     * @return current time in seconds
     */
    static long nowSeconds() {
        // Truncates to whole seconds, e.g. 12,345 ms becomes 12.
        return System.currentTimeMillis() / 1000L;
    }
}
