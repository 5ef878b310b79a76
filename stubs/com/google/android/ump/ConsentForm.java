package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the consent SDK's consent form; it is dismissed as soon as it is shown. */
public class ConsentForm {
    /** Called when the form is dismissed, with an error or null. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        dismissedListener.onConsentFormDismissed(null);
    }
}
