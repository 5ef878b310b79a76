package s2;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information. Status: 0 unknown, 1 not required,
 * 2 required, 3 obtained. It answers "not required" unless a test sets another status.
 */
public class c_2 {
    private static int status = 1;

    /** Failure of a consent information update. */
    public interface a_2 {
        void a(e_2 error);
    }

    /** Success of a consent information update. */
    public interface b_2 {
        void a();
    }

    /** Only for tests: the status the next updates answer with. */
    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public int a() {
        return status;
    }

    public void b(Activity activity, d_2 params, b_2 success, a_2 failure) {
        success.a();
    }

    /** Whether ads may be requested: consent is not required or was obtained. */
    public boolean c() {
        return status == 1 || status == 3;
    }
}
