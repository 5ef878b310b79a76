package androidx.work;

/** Stand-in for androidx WorkerParameters; the workers here read none. */
public final class WorkerParameters {
}
