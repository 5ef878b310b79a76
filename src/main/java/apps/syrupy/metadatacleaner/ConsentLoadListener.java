/*
 * Shows the consent form as soon as it has loaded, over the activity it was built with. The
 * dismiss callback is passed through unchanged, so the caller learns when the form closes.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

class ConsentLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final Activity activity;
    final ConsentForm.OnConsentFormDismissedListener listener;

    ConsentLoadListener(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        consentForm.show(activity, listener);
    }
}
