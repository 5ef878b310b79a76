package androidx.work;

import android.content.Context;

/** Stand-in for androidx ListenableWorker, the base of a worker. */
public abstract class c_2 {
    public c_2(Context context, WorkerParameters workerParams) {
    }

    /** A worker's result: c() success, a() failure. */
    public static final class a_2 {
        private static final a_2 SUCCESS = new a_2();
        private static final a_2 FAILURE = new a_2();

        private a_2() {
        }

        public static a_2 c() {
            return SUCCESS;
        }

        public static a_2 a() {
            return FAILURE;
        }
    }
}
