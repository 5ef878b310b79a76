package w0;

import androidx.work.Worker;

/** Stand-in for androidx OneTimeWorkRequest. */
public class w_2 extends M_2 {
    w_2(Class<? extends Worker> workerClass) {
        super(workerClass);
    }

    /** Builder: b() builds the request. */
    public static class a_2 {
        private final Class<? extends Worker> workerClass;

        public a_2(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public M_2 b() {
            return new w_2(workerClass);
        }
    }
}
