package compat;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

/** Stand-in for androidx TaskStackBuilder, over the platform's. */
public final class TaskStack {
    private final TaskStackBuilder builder;

    private TaskStack(Context context) {
        builder = TaskStackBuilder.create(context);
    }

    public static TaskStack create(Context context) {
        return new TaskStack(context);
    }

    public TaskStack addNextIntentWithParentStack(Intent intent) {
        builder.addNextIntentWithParentStack(intent);
        return this;
    }

    public void startActivities() {
        builder.startActivities();
    }
}
