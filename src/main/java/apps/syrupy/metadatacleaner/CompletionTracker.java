/*
 * Keeps a completion count in default shared preferences under completion_qty_sp, raising it to
 * AppStateHelper's count unless the dnc_sp flag is set. Setting the limit writes Integer.MAX_VALUE
 * as the count and calls AppStateHelper.shouldShowInterstitial; the maybeLimit methods do so by
 * random chance.
 */
package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

abstract class CompletionTracker {
    static public boolean isEligible(Context context) {
        return true;
    }

    /**
     * Saved with apply, in the background, while the count is written with commit.
     */
    static public void setDncEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferenceEditor.putBoolean("dnc_sp", enabled);
        preferenceEditor.apply();
    }

    static public boolean isDncEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dnc_sp", false);
    }

    static public boolean isLimitReached(Context context) {
        setLimitReached(context);
        getCompletionCount(context);
        return false;
    }

    /**
     * Returns the larger of the stored count and AppStateHelper.getCompletionQty, writing the
     * larger one back; with dnc_sp set, the stored value comes back unchanged. Example: stored 2
     * and helper 5 give 5, and 5 is stored.
     */
    static public int getCompletionCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int completionThreshold = prefs.getInt("completion_qty_sp", 0);
        if (isDncEnabled(context)) return completionThreshold;
        int completionQty = AppStateHelper.getCompletionQty(context);
        if (completionThreshold < completionQty) {
            setCompletionCount(context, completionQty);
            return completionQty;
        }
        return completionThreshold;
    }

    static private double nextRandom() {
        return new Random().nextDouble();
    }

    /**
     * nextDouble lies in [0, 1), so the limit is set with about 95% chance here, 90% in
     * maybeLimitMostly and on every call in maybeLimitAlways.
     */
    static public void maybeLimitOften(Context context) {
        if (nextRandom() <= 0.95) {
            setLimitReached(context);
        }
    }

    static public void maybeLimitMostly(Context context) {
        if (nextRandom() <= 0.9) {
            setLimitReached(context);
        }
    }

    static public void maybeLimitAlways(Context context) {
        if (nextRandom() <= 1.0) {
            setLimitReached(context);
        }
    }

    /**
     * Stops at Integer.MAX_VALUE so the increment cannot wrap to a negative count.
     */
    static public void incrementCompletionCount(Context context) {
        int prefValue = getCompletionCount(context);
        if (prefValue == Integer.MAX_VALUE) {
            return;
        }
        setCompletionCount(context, ++prefValue);
    }

    static public void resetCompletionCount(Context context) {
        setCompletionCount(context, 0);
    }

    static public void setCompletionCount(Context context, int qty) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt("completion_qty_sp", qty);
        prefEditor.commit();
    }

    static public void setLimitReached(Context context) {
        setCompletionCount(context, Integer.MAX_VALUE);
        AppStateHelper.shouldShowInterstitial(context);
    }
}
