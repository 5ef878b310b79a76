/*
 * Turns a failure to load the consent form into a toast on the held activity. The FormError itself
 * is not read.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class ConsentErrorListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    final Activity activity;

    ConsentErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        ConsentManager.showConsentError(activity);
    }
}
