/*
 * Runs a background subscription check and keeps it from being scheduled too often. refreshIfDue
 * reads the last scheduling time from default shared preferences and enqueues a one-time
 * WorkManager request only after the debounce interval, then stores the new time. The worker
 * connects a BillingConnector and reports success only for a subscribed state.
 */
package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BillingRefreshWork extends Worker {
    /**
     * Kept from the constructor because doWork needs a Context for BillingConnector.
     */
    Context context;

    public BillingRefreshWork(@NonNull Context context,
                              @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    // Preference key of the last scheduling time, and the minimum gap between two schedulings.
    private static final String KEY_LAST_RUN_TIME = "brwts";
    /**
     * Two hours, which is 7,200,000 ms.
     */
    private static final long DEBOUNCE_INTERVAL_MS = 2L * 60L * 60L * 1000L;

    static void scheduleWork(Context context) {

        WorkRequest workRequest =
                new OneTimeWorkRequest.Builder(BillingRefreshWork.class)
                        .build();

        WorkManager
                .getInstance(context)
                .enqueue(workRequest);
    }

    /**
     * Returns 0 when nothing is stored, so the first refreshIfDue call always finds a refresh due.
     */
    private static long getLastRunTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_LAST_RUN_TIME, 0L);
    }

    private static void setLastRunTime(Context context, long timeMs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(KEY_LAST_RUN_TIME, timeMs);
        editor.apply();
    }

    private static void recordRunTime(Context context) {
        setLastRunTime(context, System.currentTimeMillis());
    }

    private static boolean isRefreshDue(Context context) {
        long lastRun = getLastRunTime(context);
        long now = System.currentTimeMillis();
        // Example: a stored time of 1,000,000 becomes due at now = 8,200,000; a stored time later
        // than now also counts as due.
        return lastRun > now
                || (lastRun + DEBOUNCE_INTERVAL_MS) <= now;
    }

    // Schedules a refresh unless one was scheduled within the debounce interval
    // (a stored time lying in the future also counts as due).
    static void refreshIfDue(Context context) {
        if (isRefreshDue(context)) {
            scheduleWork(context);
            // The time is recorded when the work is enqueued, not when it finishes, so the
            // debounce applies even if the work fails.
            recordRunTime(context);
        }
    }

    @NonNull
    @Override
    public Result doWork() {

        BillingConnector billingConnector =
                new BillingConnector(context);
        billingConnector.connect();

        // Any state other than STATE_SUBSCRIBED returns failure, and WorkManager does not retry a
        // one-time request after a failure result.
        if (billingConnector.resultState ==
                BillingConnector.STATE_SUBSCRIBED) {
            return Result.success();
        } else {
            return Result.failure();
        }
    }
}
