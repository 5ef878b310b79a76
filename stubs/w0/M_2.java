package w0;

import androidx.work.Worker;

/** Stand-in for androidx WorkRequest: which worker to run. */
public class M_2 {
    final Class<? extends Worker> workerClass;

    M_2(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }
}
