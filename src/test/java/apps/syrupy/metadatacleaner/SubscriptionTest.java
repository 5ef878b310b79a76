package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Subscription screens, the purchase flow and the background refresh, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void unpaidStore() {
        a_2.reset(0, 0, 0);
        MainActivity.unverifiedPurchase = false;
    }

    static Purchase purchase(String order, String sku, long time, int state, boolean acknowledged) throws JSONException {
        return new Purchase("{\"orderId\":\"" + order + "\",\"productIds\":[\"" + sku + "\"],\"purchaseTime\":" + time
                + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + order + "\",\"acknowledged\":" + acknowledged
                + ",\"autoRenewing\":true}", "c2lnbmF0dXJl");
    }

    private static SubscriptionLoadingActivity openLoading() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        return Robolectric.buildActivity(SubscriptionLoadingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String nextScreen(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noPurchaseListsProductsAndTheFlowComesBackUnpaid() {
        SubscriptionLoadingActivity loading = openLoading();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(SubscriptionGetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        SubscriptionGetActivity get = Robolectric.buildActivity(SubscriptionGetActivity.class, next).setup().get();
        LinearLayout products = get.findViewById(R.id.productList);
        assertEquals(2, products.getChildCount());
        assertEquals("3_months_ad_free: $1.99", ((Button) products.getChildAt(0)).getText().toString());
        assertEquals("1_year_ad_free: $1.99", ((Button) products.getChildAt(1)).getText().toString());

        products.getChildAt(0).performClick();
        assertFalse(get.isFinishing());
        assertEquals(0, PurchaseStore.getPurchaseState(get));

        shadowOf(get).clickMenuItem(android.R.id.home);
        assertTrue(get.isFinishing());
        SubscriptionGetActivity back = Robolectric.buildActivity(SubscriptionGetActivity.class, next).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void storedPurchaseOpensTheManageScreen() throws Exception {
        a_2.addPurchase(purchase("GPA.1", "3_months_ad_free", 1000L, 1, true));
        SubscriptionLoadingActivity loading = openLoading();
        assertEquals("3_months_ad_free", PurchaseStore.getSku(loading));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(SubscriptionManageActivity.class.getName(), next.getComponent().getClassName());

        SubscriptionManageActivity manage = Robolectric.buildActivity(SubscriptionManageActivity.class, next).setup().get();
        assertEquals(R.drawable.subscription_active, shadowOf(((ImageView) manage.findViewById(2131296521)).getDrawable()).getCreatedFromResId());
        assertEquals("Ad-free for three months", ((TextView) manage.findViewById(2131296806)).getText().toString());
        assertEquals("The subscription renews automatically.", ((TextView) manage.findViewById(2131296803)).getText().toString());

        manage.findViewById(2131296380).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=3_months_ad_free&package=apps.syrupy.metadatacleaner",
                shadowOf(manage).getNextStartedActivity().getDataString());
        manage.findViewById(2131296374).performClick();
        assertTrue(manage.isFinishing());
    }

    @Test
    public void unacknowledgedStandInPurchaseFailsTheSignatureCheck() throws Exception {
        a_2.addPurchase(purchase("GPA.2", "1_year_ad_free", 1000L, 1, false));
        SubscriptionLoadingActivity loading = openLoading();
        assertEquals(SubscriptionGetActivity.class.getName(), nextScreen(loading));
        assertEquals("", PurchaseStore.getSku(loading));
        assertFalse(PurchaseStore.isPurchaseValid(loading));
    }

    @Test
    public void unsupportedBillingAndFailuresShowTheirDialogs() {
        a_2.reset(-2, 0, 0);
        SubscriptionLoadingActivity unsupported = openLoading();
        assertEquals("Billing unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(unsupported.isFinishing());

        SubscriptionLoadingActivity cancelled = openLoading();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());

        a_2.reset(0, 3, 0);
        SubscriptionLoadingActivity failing = openLoading();
        assertEquals("Something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        a_2.reset(0, 0, 0);
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("retry reconnects", SubscriptionGetActivity.class.getName(), nextScreen(failing));

        a_2.reset(0, 0, 6);
        SubscriptionLoadingActivity queryFailed = openLoading();
        Jobs.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(queryFailed.isFinishing());
    }

    @Test
    public void standInPurchasesStayUnverified() throws Exception {
        a_2.addPurchase(purchase("GPA.3", "3_months_ad_free", 1000L, 1, true));
        BillingConnector first = new BillingConnector(Jobs.app());
        first.connect();
        assertEquals(BillingConnector.STATE_SUBSCRIBED, first.resultState);
        new BillingConnector(Jobs.app()).connect();

        assertFalse(PurchaseStore.isPurchaseValid(Jobs.app()));
        assertTrue(MainActivity.unverifiedPurchase && ProcessingActivity.unverifiedPurchase
                && CompletedActivity.unverifiedPurchase && MetadataViewer.unverifiedPurchase);
    }

    @Test
    public void backgroundRefreshRunsTheWorkerAtMostEveryTwoHours() throws Exception {
        a_2.reset(0, 3, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        long scheduled = PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getLong("brwts", 0);
        assertTrue(scheduled > 0);
        long deadline = System.currentTimeMillis() + 10000;
        while (PurchaseStore.getRefreshFailureCount(Jobs.app()) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(1, PurchaseStore.getRefreshFailureCount(Jobs.app()));

        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putLong("brwts", scheduled - 1000).commit();
        BillingRefreshWork.refreshIfDue(Jobs.app());
        assertEquals("not due within two hours", scheduled - 1000, PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getLong("brwts", 0));
        long future = System.currentTimeMillis() + 60000;
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putLong("brwts", future).commit();
        BillingRefreshWork.refreshIfDue(Jobs.app());
        assertTrue("a stored time in the future is due", PreferenceManager.getDefaultSharedPreferences(Jobs.app()).getLong("brwts", 0) < future);

        WorkManager workManager = WorkManager.getInstance(Jobs.app());
        assertSame(ListenableWorker.Result.failure(), workManager.enqueue(new OneTimeWorkRequest.Builder(BillingRefreshWork.class).build()).get());
        a_2.reset(0, 0, 0);
        assertSame(ListenableWorker.Result.success(), workManager.enqueue(new OneTimeWorkRequest.Builder(BillingRefreshWork.class).build()).get());
    }
}
