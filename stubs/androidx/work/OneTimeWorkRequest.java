package androidx.work;

/** Stand-in for androidx OneTimeWorkRequest. */
public class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Class<? extends Worker> workerClass) {
        super(workerClass);
    }

    /** Builds a request for one worker class. */
    public static class Builder {
        private final Class<? extends Worker> workerClass;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        /**
         * Typed as WorkRequest here, whereas androidx returns OneTimeWorkRequest.
         */
        public WorkRequest build() {
            return new OneTimeWorkRequest(workerClass);
        }
    }
}
