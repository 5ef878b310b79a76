package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information. It answers "not required" unless a test
 * sets another status.
 */
public class ConsentInformation {
    private static int status = ConsentStatus.NOT_REQUIRED;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    /** Failure of a consent information update. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** Success of a consent information update. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Only for tests: the status the next updates answer with. */
    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public int getConsentStatus() {
        return status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }

    /** Whether ads may be requested: consent is not required or was obtained. */
    public boolean canRequestAds() {
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }
}
