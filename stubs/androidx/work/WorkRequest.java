package androidx.work;

/** Stand-in for androidx WorkRequest: which worker to run. */
public class WorkRequest {
    final Class<? extends Worker> workerClass;

    WorkRequest(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }
}
