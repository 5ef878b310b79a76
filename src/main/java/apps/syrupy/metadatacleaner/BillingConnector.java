/*
 * Checks the account's subscriptions on the calling thread and leaves the outcome in resultState.
 * connect builds a client, starts its connection and waits on connectLatch. The connection
 * callback runs the subscriptions query, and handleQueryResult stores purchases in states 1 and 2
 * in PurchaseStore. acknowledgePurchases handles each state-1 purchase whose h() is false. Each
 * finishing path calls finishActive or finishFailed, which set resultState and count the latch
 * down to release connect.
 */
package apps.syrupy.metadatacleaner;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BillingConnector {
    Context context;
    a_2 billingClient;
    M0.g_2 purchasesListener;
    CountDownLatch connectLatch;

    /**
     * Stays 0 when connect returns early on a -2 feature check; otherwise it becomes
     * STATE_SUBSCRIBED or STATE_FAILED just before the latch is released.
     */
    int resultState = 0;
    static int STATE_SUBSCRIBED = 1;
    static int STATE_FAILED = -1;


    /**
     * Both counters start at the number of purchases being acknowledged. pendingCount drops on
     * every callback, and pendingSuccessCount drops only on callbacks whose c() is 0.
     */
    private int pendingCount = 0;
    private int pendingSuccessCount = 0;

    public BillingConnector(Context context) {
        this.context = context;
    }

    private void finishFailed() {
        resultState = STATE_FAILED;
        connectLatch.countDown();
    }

    /**
     * Besides releasing the latch, resets PurchaseStore's refresh failure count, which
     * clearSubscription raises on failures.
     */
    private void finishActive() {
        resultState = STATE_SUBSCRIBED;
        PurchaseStore.resetRefreshFailureCount(context);
        connectLatch.countDown();
    }

    /**
     * Calls b() on the client only if one was built, and swallows any exception so the finishing
     * call after it still runs.
     */
    private void disconnectBilling() {
        if (billingClient != null) {
            try {
                billingClient.b();
            } catch (Exception ignored) {}
        }
    }

    /**
     * With c() of 0 and an empty list, stored state is cleared and the outcome is active; any
     * other c() raises the refresh failure count and the outcome is failed.
     */
    private void handleQueryResult(d_2 billingResult, List<Purchase> purchaseList) {
        if (billingResult.c() == 0) {
            if (purchaseList.size() <= 0) {
                PurchaseStore.clearPurchaseState(context);
                disconnectBilling();
                finishActive();
                return;
            }

            // Flag the activities when the stored purchase does not validate
            try {
                // Runs before clearPurchaseState below, so it checks what an earlier refresh
                // stored; an exception here is swallowed and leaves the four flags as they were.
                if (!PurchaseStore.isPurchaseValid(context)) {
                    MainActivity.unverifiedPurchase = true;
                    ProcessingActivity.unverifiedPurchase = true;
                    CompletedActivity.unverifiedPurchase = true;
                    MetadataViewer.unverifiedPurchase = true;
                }
            } catch (Exception ignored) {}

            List<Purchase> pendingAcknowledgment = new ArrayList<>();
            // Stored state is wiped and rebuilt from this list alone.
            PurchaseStore.clearPurchaseState(context);

            for (Purchase purchaseEntry : purchaseList) {
                // Example: states [1 with h() false, 1 with h() true, 2] give one purchase to
                // acknowledge and three stored purchases.
                if (purchaseEntry.getPurchaseState() == 1 && !purchaseEntry.h()) {
                    pendingAcknowledgment.add(purchaseEntry);
                }
                if (purchaseEntry.getPurchaseState() == 1 || purchaseEntry.getPurchaseState() == 2) {
                    PurchaseStore.storePurchase(context, purchaseEntry);
                }
            }

            if (pendingAcknowledgment.size() <= 0) {
                disconnectBilling();
                finishActive();
                return;
            }

            // Runs after the loop has stored this list; a failed check wipes the store again and
            // finishes failed without acknowledging anything.
            if (!PurchaseStore.isSignatureValid(context)) {
                PurchaseStore.clearPurchaseState(context);
                disconnectBilling();
                finishFailed();
            } else {
                acknowledgePurchases(pendingAcknowledgment);
            }
        } else {
            disconnectBilling();
            clearSubscription();
            finishFailed();
        }
    }

    private void queryActiveSubscriptions() {
        billingClient.h(M0.h_2.a()
                        .b("subs")
                        .a(),
                (billingResult, purchaseList) -> handleQueryResult(billingResult, purchaseList));
    }

    /**
     * Blocks the calling thread until the latch is counted down; an InterruptedException ends the
     * wait early and leaves resultState as it was.
     */
    public void connect() {
        purchasesListener = new M0.g_2() {
            @Override
            public void a(d_2 billingResult, List<Purchase> purchaseList) {}
        };
        billingClient = a_2.f(context)
                .c(purchasesListener)
                .b(com.android.billingclient.api.e_2.c()
                        .b()
                        .a())
                .a();

        // A feature check whose c() is -2 only raises the refresh failure count, and connect
        // returns without waiting, leaving resultState at 0.
        if (billingClient.c("subscriptions").c() == -2) {
            clearSubscription();
            return;
        }

        // Block until the purchases query has finished
        connectLatch = new CountDownLatch(1);
        // On connection, a c() of 0 starts the query; any other value counts a failure and
        // releases connect.
        M0.d_2 billingClientStateListener = new M0.d_2() {
            @Override
            public void b() {}
            @Override
            public void a(d_2 billingResult) {
                if (billingResult.c() == 0) {
                    queryActiveSubscriptions();
                } else {
                    clearSubscription();
                    finishFailed();
                }
            }
        };
        billingClient.i(billingClientStateListener);
        try {
            connectLatch.await();
        } catch (InterruptedException ignored) {}
    }

    private void acknowledgePurchases(List<Purchase> purchases) {
        pendingCount = purchases.size();
        pendingSuccessCount = purchases.size();

        // The result is decided only when pendingCount reaches 0, and success needs every callback
        // to report c() 0. Example: three purchases with two successes leave pendingSuccessCount
        // at 1, so the result is STATE_FAILED.
        M0.b_2 acknowledgeListener = new M0.b_2() {
            @Override
            public void a(d_2 billingResult) {
                pendingCount--;
                if (billingResult.c() == 0) {
                    pendingSuccessCount--;
                }
                if (pendingCount == 0) {
                    if (pendingSuccessCount == 0) {
                        disconnectBilling();
                        finishActive();
                    } else {
                        disconnectBilling();
                        finishFailed();
                    }
                }
            }
        };

        for (Purchase p : purchases) {
            a_2 client = billingClient;
            M0.a_2 acknowledgePurchaseParams =
                    M0.a_2.b()
                            .b(p.getPurchaseToken())
                            .a();
            client.a(acknowledgePurchaseParams, acknowledgeListener);
        }
    }

    /**
     * Only raises PurchaseStore's refresh failure count; stored purchase state is not touched
     * here.
     */
    private void clearSubscription() {
        PurchaseStore.incrementRefreshFailureCount(context);
    }
}
