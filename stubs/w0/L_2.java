package w0;

import android.content.Context;

import androidx.work.WorkerParameters;
import androidx.work.Worker;
import androidx.work.c_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Stand-in for androidx WorkManager: runs each enqueued worker's doWork on one background thread. */
public final class L_2 {
    private static L_2 instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private L_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The manager of the context's application. */
    public static synchronized L_2 d(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new L_2(context);
        }
        return instance;
    }

    public Future<c_2.a_2> c(M_2 request) {
        return executor.submit(() -> {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters());
            return worker.doWork();
        });
    }
}
