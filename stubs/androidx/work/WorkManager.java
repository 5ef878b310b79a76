package androidx.work;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Stand-in for androidx WorkManager: runs each enqueued worker's doWork on one background thread. */
public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The manager of the context's application. */
    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    /**
     * Runs the worker at once on one thread and never stores it, whereas androidx persists the
     * request and returns an Operation.
     */
    public Future<ListenableWorker.Result> enqueue(WorkRequest request) {
        return executor.submit(() -> {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters());
            return worker.doWork();
        });
    }
}
