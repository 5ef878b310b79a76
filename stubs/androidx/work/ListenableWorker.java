package androidx.work;

import android.content.Context;

/** Stand-in for androidx ListenableWorker, the base of a worker. */
public abstract class ListenableWorker {
    /**
     * Keeps neither argument, unlike androidx, which stores both.
     */
    public ListenableWorker(Context context, WorkerParameters workerParams) {
    }

    /** A worker's result: success or failure. */
    public static final class Result {
        private static final Result SUCCESS = new Result();
        private static final Result FAILURE = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
