package androidx.work;

import android.content.Context;

/** Stand-in for androidx Worker: its doWork runs on a background thread. */
public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
