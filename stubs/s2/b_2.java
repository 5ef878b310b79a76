package s2;

import android.app.Activity;

/** Stand-in for the consent SDK's consent form; it is dismissed as soon as it is shown. */
public class b_2 {
    /** Called when the form is dismissed, with an error or null. */
    public interface a_2 {
        void a(e_2 error);
    }

    public void a(Activity activity, a_2 dismissedListener) {
        dismissedListener.a(null);
    }
}
