/*
 * Decides whether ads may be requested by combining the cached UMP consent information with
 * consent values kept in default shared preferences. requestConsent or requestConsentWithListener
 * must run first, because they set the static consentInformation that canRequestAds and
 * saveConsentStatus read; until then canRequestAds returns false. saveConsentStatus turns the UMP
 * status into an eucookie value of 0 (unset) or 1 (limited). The personalized and non-personalized
 * checks then read that value, along with the privacy-options check.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public abstract class ConsentManager {
    /**
     * Shared by both request methods and read by the ad checks. It is null until a request method
     * has run, and each later call replaces it.
     */
    private static ConsentInformation consentInformation;

    public static AdRequest createAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Ads need all of the following: a stored consent info, its canRequestAds() check, eligibility, the click
     * limit, and a eucookie value of 1 or 2.
     */
    public static boolean canRequestAds(Context context) {
        ConsentInformation info = consentInformation;
        if (info == null) {
            return false;
        }
        if (!info.canRequestAds()) {
            return false;
        }
        if (CompletionTracker.isEligible(context)) {
            // With eucookie 1 the non-personalized check passes. With 0 both checks fail, so no
            // ads are requested even when every other condition holds.
            return AdClickLimiter.isAdClickAllowed(context) && (canShowNonPersonalizedAds(context) || canShowPersonalizedAds(context));
        }
        return false;
    }

    public static boolean canShowPersonalizedAds(Context context) {
        // isConsentCheckEnabled always returns true, so this reduces to eucookie == 2, and the
        // non-personalized check below reduces to eucookie == 1.
        return !isConsentCheckEnabled(context) || isEuCookieAccepted(context);
    }

    public static boolean canShowNonPersonalizedAds(Context context) {
        return !isConsentCheckEnabled(context) || isEuCookieLimited(context);
    }

    public static boolean isPrivacyOptionsRequired(Context context) {
        // True only while eucookie is still 0. saveConsentStatus writes 0 when UMP reports neither
        // NOT_REQUIRED nor OBTAINED.
        return isConsentCheckEnabled(context) && isEuCookieUnset(context);
    }

    public static boolean isUmpConsentNotGiven(Context context) {
        // The stored UMP status defaults to 0 when nothing has been saved. It is compared to 1 as
        // stored, with no mapping to ConsentStatus names.
        return getUmpConsentValue(context) != 1;
    }

    private static int getEuCookieValue(Context context) {
        // A missing key reads as 0, so a fresh install counts as unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("eucookie", 0);
    }

    private static ConsentRequestParameters createConsentRequest(Activity activity) {
        return new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
    }

    private static int getUmpConsentValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("umpconsentvalue", 0);
    }

    private static boolean isEuCookieAccepted(Context context) {
        return getEuCookieValue(context) == 2;
    }

    private static boolean isEuCookieLimited(Context context) {
        return getEuCookieValue(context) == 1;
    }

    private static boolean isEuCookieUnset(Context context) {
        return getEuCookieValue(context) == 0;
    }

    private static boolean isConsentCheckEnabled(Context context) {
        return true;
    }

    private static void setEuCookieValue(Context context, int value) {
        // Values outside 0..2 are dropped silently, and the stored value stays as it was.
        if (value != 0 && value != 1 && value != 2) {
            return;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("eucookie", value);
        // commit writes to disk before returning, while setUmpConsentValue below uses the
        // asynchronous apply.
        edit.commit();
    }

    private static void setUmpConsentValue(Context context, int value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("umpconsentvalue", value);
        edit.apply();
    }

    public static void requestConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener dismissedListener) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // After a successful info update the form is loaded, and ConsentLoadListener shows it once
        // loading finishes. A failed update and a failed load both end in the same toast.
        consentInformation.requestConsentInfoUpdate(activity, createConsentRequest(activity), () -> UserMessagingPlatform.loadConsentForm(activity, new ConsentLoadListener(activity, dismissedListener), new ConsentErrorListener(activity)), error -> showConsentError(activity));
    }

    public static void requestConsentWithListener(final Activity activity, ConsentForm.OnConsentFormDismissedListener dismissedListener, ConsentInformation.OnConsentInfoUpdateFailureListener error) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, createConsentRequest(activity), () -> {
            // Loading and showing the form runs asynchronously. The next line therefore saves the
            // status from the info update, not whatever the user picks on the form.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, dismissedListener);
            saveConsentStatus(activity);
        }, error);
    }

    public static void showConsentError(Activity activity) {
        Toast.makeText(activity, activity.getText(R.string.consent_error), Toast.LENGTH_LONG).show();
    }

    public static void saveConsentStatus(Activity activity) {
        ConsentInformation info = consentInformation;
        if (info != null) {
            setUmpConsentValue(activity, info.getConsentStatus());
            // Example: NOT_REQUIRED or OBTAINED stores eucookie 1, which lets the non-personalized
            // check pass. Any other status stores 0, which makes isPrivacyOptionsRequired true.
            if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED) {
                setEuCookieValue(activity, 0);
                return;
            }
            setEuCookieValue(activity, 1);
        }
    }
}
