package p1;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial. Every load is filled with a placeholder; showing it
 * reports shown, then dismissed.
 */
public class a_2 {
    private c1.k_2 callback;

    public static void b(Context context, String adUnitId, c1.g_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void c(c1.k_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
