package apps.syrupy.metadatacleaner;

import android.app.Activity;

/**
 * Keeps the activity and listener until the form loads, then passes both to it.
 */
class ConsentLoadListener implements s2.f_2.b_2 {
    final Activity activity;
    final s2.b_2.a_2 listener;

    ConsentLoadListener(Activity activity, s2.b_2.a_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void b(s2.b_2 consentForm) {
        consentForm.a(activity, listener);
    }
}
