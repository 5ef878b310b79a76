package compat;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for androidx NavUtils, over the platform's Up navigation. */
public final class UpNavigator {
    private UpNavigator() {
    }

    public static Intent getParentActivityIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }

    public static boolean shouldUpRecreateTask(Activity activity, Intent upIntent) {
        return activity.shouldUpRecreateTask(upIntent);
    }

    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
