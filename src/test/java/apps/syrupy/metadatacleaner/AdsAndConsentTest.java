package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Consent at start, banners and interstitials with the click limit, and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsAndConsentTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Jobs.app());

    @Before
    @After
    public void consentNotRequired() {
        ConsentInformation.setStatus(1);
        AppStateHelper.adsInitialized = false;
        MetadataRemovalService.cancelRequested = false;
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean showsPlaceholder(AdView adView) {
        return adView.getChildCount() == 1 && "Ad".equals(((TextView) adView.getChildAt(0)).getText().toString());
    }

    @Test
    public void startStoresConsentAndInitializesAds() {
        start();
        assertEquals(1, prefs.getInt("umpconsentvalue", 0));
        assertEquals(1, prefs.getInt("eucookie", 0));
        assertTrue(AppStateHelper.adsInitialized);
    }

    @Test
    public void bannersShowAndClicksAreLimited() throws Exception {
        MainActivity main = start();
        Jobs.pick(main, Jobs.original("ad.jpg", Jobs.jpegWithMetadata()));
        ProcessingActivity processing = Jobs.processingController(main).get();
        AdView processingBanner = processing.findViewById(R.id.adView);
        assertTrue(showsPlaceholder(processingBanner));
        Jobs.runService(shadowOf(Jobs.app()).getNextStartedService());
        CompletedActivity result = Jobs.openResult(processing);
        AdView resultBanner = result.findViewById(R.id.adView1);
        assertTrue(showsPlaceholder(resultBanner));

        for (int i = 0; i < 5; i++) {
            processingBanner.getChildAt(0).performClick();
            resultBanner.getChildAt(0).performClick();
        }
        assertEquals(10, AdClickLimiter.getAdClicks(Jobs.app()));
        assertFalse(ConsentManager.canRequestAds(Jobs.app()));
        CompletedActivity limited = Jobs.pickAndClean(Jobs.original("ad2.jpg", Jobs.jpegWithMetadata()));
        assertEquals(0, ((AdView) limited.findViewById(R.id.adView1)).getChildCount());
    }

    @Test
    public void interstitialsShowWhenLeavingAndResetTheCount() throws Exception {
        prefs.edit().putInt("completion_qty", Integer.MAX_VALUE).putInt("int_count", 5).commit();
        MainActivity main = start();
        Jobs.pick(main, Jobs.original("int.jpg", Jobs.jpegWithMetadata()));
        ProcessingActivity processing = Jobs.processingController(main).get();
        Jobs.runService(shadowOf(Jobs.app()).getNextStartedService());
        assertEquals("shown, so the count is reset", 0, prefs.getInt("int_count", -1));
        assertTrue(processing.isFinishing());

        prefs.edit().putInt("int_count", 5).commit();
        CompletedActivity result = Jobs.openResult(processing);
        result.findViewById(R.id.buttonDone).performClick();
        assertEquals(0, prefs.getInt("int_count", -1));
        assertTrue(result.isFinishing());
    }

    @Test
    public void requiredConsentStopsAdsAndOffersPrivacyOptions() {
        ConsentInformation.setStatus(2);
        MainActivity main = start();
        assertEquals(0, prefs.getInt("eucookie", -1));
        assertFalse(ConsentManager.canRequestAds(main));
        assertFalse(AppStateHelper.adsInitialized);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_privacy_options).isVisible());
        ConsentInformation.setStatus(3);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_privacy_options));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("consent given in the form is stored", 3, prefs.getInt("umpconsentvalue", 0));
        assertTrue(ConsentManager.canRequestAds(main));
        main.onCreateOptionsMenu(menu = new RoboMenu(main));
        assertFalse(menu.findItem(R.id.action_privacy_options).isVisible());

        new ConsentErrorListener(main).onConsentFormLoadFailure(new FormError());
        assertEquals("Could not load the consent form. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromptFollowsTheCompletionCount() {
        prefs.edit().putInt("completion_qty", 4).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Do you like the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelling resets the count", 0, AppStateHelper.getCompletionQty(Jobs.app()));

        prefs.edit().putInt("completion_qty", 4).commit();
        controller.pause().resume();
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(NotificationPromptFlow.isNotificationPromptEnabled(Jobs.app()));
        assertEquals("Would you rate it?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=apps.syrupy.metadatacleaner", store.getDataString());
        assertEquals(Integer.MAX_VALUE, AppStateHelper.getCompletionQty(Jobs.app()));

        prefs.edit().putInt("completion_qty", 5).commit();
        controller.pause().resume();
        assertEquals("Rate the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        prefs.edit().putInt("completion_qty", 4).putBoolean("nr_s", false).commit();
        controller.pause().resume();
        Jobs.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals("disagreeing disables ads", Integer.MAX_VALUE, AppStateHelper.getCompletionQty(Jobs.app()));
    }

    @Test
    public void clickWindowResetsWhenExpiredOrInTheFuture() {
        long now = AdClickLimiter.nowSeconds();
        prefs.edit().putLong("adlim_lastinterval", now - 1000).putInt("adlim_clks", 9).commit();
        assertTrue(AdClickLimiter.isAdClickAllowed(Jobs.app()));
        AdClickLimiter.recordAdClick(Jobs.app());
        assertFalse(AdClickLimiter.isAdClickAllowed(Jobs.app()));

        prefs.edit().putLong("adlim_lastinterval", now - 86401).commit();
        assertEquals(0, AdClickLimiter.getAdClicks(Jobs.app()));
        assertTrue(AdClickLimiter.getLastIntervalStart(Jobs.app()) >= now);

        prefs.edit().putLong("adlim_lastinterval", now + 1000).putInt("adlim_clks", 10).commit();
        assertTrue("a window starting in the future resets", AdClickLimiter.isAdClickAllowed(Jobs.app()));
    }

    @Test
    public void consentStatusMapsToTheStoredCookie() {
        MainActivity main = start();
        for (int[] statusAndCookie : new int[][]{{3, 1}, {2, 0}, {0, 0}, {1, 1}}) {
            ConsentInformation.setStatus(statusAndCookie[0]);
            ConsentManager.saveConsentStatus(main);
            assertEquals(statusAndCookie[0], prefs.getInt("umpconsentvalue", -1));
            assertEquals(statusAndCookie[1], prefs.getInt("eucookie", -1));
        }
        assertTrue(ConsentManager.canRequestAds(main));
        ConsentInformation.setStatus(3);
        prefs.edit().putInt("eucookie", 0).commit();
        assertFalse("no ads without a cookie", ConsentManager.canRequestAds(main));
    }
}
