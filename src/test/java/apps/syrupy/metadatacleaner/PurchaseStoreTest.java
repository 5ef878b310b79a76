/*
 * Stores purchases built by SubscriptionTest.purchase and reads back which one PurchaseStore
 * keeps. An identical purchase only moves the check time forward. A purchase built with 2 instead
 * of 1 as its fourth argument is refused, and so is an older one, while a newer one replaces the
 * stored purchase. A stored purchase whose last check is thirteen days off is dropped only after
 * two refresh failures, and a check time in the future also makes the purchase invalid.
 */
package apps.syrupy.metadatacleaner;

import static apps.syrupy.metadatacleaner.SubscriptionTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PurchaseStore's rules for which purchase is kept. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {
    private final Context context = Jobs.app();
    /**
     * 13 days at 86,400,000 ms per day is 1,123,200,000 ms.
     */
    private static final long THIRTEEN_DAYS = 13L * 86400000L;

    @Test
    public void matchingPurchaseOnlyRefreshesTheCheckTime() throws Exception {
        PurchaseStore.storePurchase(context, purchase("A", "3_months_ad_free", 2000L, 1, true));
        // A check time of 5 is far in the past, so the second store can be seen to move it
        // forward.
        PurchaseStore.setLastCheckTime(context, 5L);
        PurchaseStore.storePurchase(context, purchase("A", "3_months_ad_free", 2000L, 1, true));
        assertTrue(PurchaseStore.getLastCheckTime(context) > 5L);
        assertTrue(PurchaseStore.matchesStoredPurchase(context, purchase("A", "3_months_ad_free", 2000L, 1, true)));
        assertFalse(PurchaseStore.matchesStoredPurchase(context, purchase("A", "1_year_ad_free", 2000L, 1, true)));
    }

    @Test
    public void pendingOrOlderPurchasesDoNotReplaceTheStoredOne() throws Exception {
        PurchaseStore.storePurchase(context, purchase("A", "3_months_ad_free", 2000L, 1, true));
        // B is newer (3000 against 2000) but is still refused for its fourth argument. C is
        // refused as older (1000), and D is accepted as newer (4000), bringing its sku with it.
        PurchaseStore.storePurchase(context, purchase("B", "1_year_ad_free", 3000L, 2, true));
        assertEquals("A", PurchaseStore.getOrderId(context));
        PurchaseStore.storePurchase(context, purchase("C", "1_year_ad_free", 1000L, 1, true));
        assertEquals("A", PurchaseStore.getOrderId(context));
        PurchaseStore.storePurchase(context, purchase("D", "1_year_ad_free", 4000L, 1, true));
        assertEquals("D", PurchaseStore.getOrderId(context));
        assertEquals("1_year_ad_free", PurchaseStore.getSku(context));
    }

    @Test
    public void stalePurchaseIsClearedOnlyAfterTwoRefreshFailures() throws Exception {
        PurchaseStore.storePurchase(context, purchase("A", "3_months_ad_free", 2000L, 1, true));
        // Thirteen days back makes the check old. With only one recorded failure, the older OLD
        // purchase is still refused.
        PurchaseStore.setLastCheckTime(context, System.currentTimeMillis() - THIRTEEN_DAYS);
        PurchaseStore.incrementRefreshFailureCount(context);
        PurchaseStore.storePurchase(context, purchase("OLD", "1_year_ad_free", 1000L, 1, true));
        assertEquals("one failure keeps it", "A", PurchaseStore.getOrderId(context));

        // After the second failure the stale A is cleared, so OLD (time 1000) is stored even
        // though A's time was 2000.
        PurchaseStore.incrementRefreshFailureCount(context);
        PurchaseStore.storePurchase(context, purchase("OLD", "1_year_ad_free", 1000L, 1, true));
        assertEquals("cleared, so the older one is taken", "OLD", PurchaseStore.getOrderId(context));

        PurchaseStore.setLastCheckTime(context, System.currentTimeMillis() + THIRTEEN_DAYS);
        assertFalse(PurchaseStore.isPurchaseValid(context));
        assertEquals("a check time in the future is stale too", "", PurchaseStore.getSku(context));
        assertTrue(PurchaseStore.needsRefresh(context));
    }
}
