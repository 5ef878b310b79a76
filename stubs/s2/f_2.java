package s2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the consent SDK's entry point. */
public final class f_2 {
    private static final c_2 information = new c_2();

    private f_2() {
    }

    /** Failure to load a form. */
    public interface a_2 {
        void a(e_2 error);
    }

    /** A loaded form. */
    public interface b_2 {
        void b(s2.b_2 consentForm);
    }

    public static c_2 a(Context context) {
        return information;
    }

    /** Shows the form when consent is required, then reports the dismissal, later on the main thread. */
    public static void b(Activity activity, s2.b_2.a_2 dismissedListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.a() == 2) {
                new s2.b_2().a(activity, dismissedListener);
            } else {
                dismissedListener.a(null);
            }
        });
    }

    public static void c(Context context, b_2 success, a_2 failure) {
        success.b(new s2.b_2());
    }
}
