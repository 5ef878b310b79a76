package compat;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for androidx NavUtils: the parent from the manifest, reached by clearing the task above it. */
public final class UpNavigator {
    private UpNavigator() {
    }

    public static Intent getParentActivityIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }

    public static boolean shouldUpRecreateTask(Activity activity, Intent upIntent) {
        return activity.shouldUpRecreateTask(upIntent);
    }

    /** Returns to the parent: brought to the top of the task, above it cleared, this one finished. */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
