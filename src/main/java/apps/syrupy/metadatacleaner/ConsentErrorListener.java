package apps.syrupy.metadatacleaner;

import android.app.Activity;

/**
 * Any load error is reported with the same toast as showConsentError.
 */
class ConsentErrorListener implements s2.f_2.a_2 {
    final Activity activity;

    ConsentErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(s2.e_2 error) {
        ConsentManager.showConsentError(activity);
    }
}
