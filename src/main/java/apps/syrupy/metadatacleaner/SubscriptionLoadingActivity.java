/*
 * Works out which subscription screen to open. On each resume it rebuilds the billing client and
 * connects, and a successful connection runs the subscriptions query. handlePurchasesResult then
 * opens SubscriptionManageActivity, or acknowledges purchases and queries again, or loads product
 * details for SubscriptionGetActivity. Failures show a dialog: retry reconnects, while close or
 * cancel set requestToken to 0 and navigate up. loadStartTime and the static requestToken tie
 * acknowledgement callbacks to the query that started them.
 */
package apps.syrupy.metadatacleaner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;

import java.util.ArrayList;
import java.util.List;
import dialog.DialogBuilder;
import compat.TaskStack;
import compat.UpNavigator;

public class SubscriptionLoadingActivity extends AppCompatActivity {
    /**
     * Replaced on every connectBillingClient call, after b() is called on the previous client.
     */
    private a_2 billingClient = null;
    private M0.g_2 purchasesListener;
    private int pendingCount = 0;
    private int pendingSuccessCount = 0;
    /**
     * Static, so every instance shares it. It is -1 until a query runs, 0 after the error dialog
     * is closed or cancelled, and otherwise the clock time of the latest query.
     */
    private static long requestToken = -1L;
    private long loadStartTime = 0L;

    /**
     * Requests details for every SKU in PurchaseStore.adFreeSkus as type subs. A product is kept
     * when some pricing phase in some offer has a non-null a(); if none is kept, or c() is
     * non-zero, the error dialog shows instead.
     */
    private void queryProductDetails() {
        List<g_2.b_2> items = new ArrayList();
        for (String sku : PurchaseStore.adFreeSkus) {
            items.add(g_2.b_2.a().b(sku).c("subs").a());
        }
        g_2 queryParams = g_2.a().b(items).a();
        billingClient.g(queryParams, new M0.e_2() {
            @Override
            public void a(d_2 billingResult, h_2 prodDetails) {
                if (billingResult.c() == 0) {
                    List<f_2> validDetails = new ArrayList();
                    for (f_2 details : prodDetails.a()) {
                        List<f_2.e_2> offers = details.e();
                        boolean validOffer = false;
                        // Null or empty offers leave validOffer false, so that product is dropped.
                        if (!(offers == null || offers.isEmpty())) {
                            for (f_2.e_2 offer : offers) {
                                // A null or empty phase list skips the offer; a single phase with
                                // a non-null a() is enough to keep the product.
                                List<f_2.c_2> pricingPhases = offer.b().a();
                                if (!(pricingPhases == null || pricingPhases.isEmpty())) {
                                    for (f_2.c_2 phase : pricingPhases) {
                                        if (phase.a() != null) {
                                            validOffer = true;
                                        }
                                    }
                                }
                            }
                        }
                        // Only offer products that have at least one pricing phase
                        if (validOffer) {
                            validDetails.add(details);
                        }
                    }
                    if (validDetails.size() < 1) {
                        showErrorDialog();
                        return;
                    }
                    openSubscriptionGet(validDetails);
                    return;
                }
                showErrorDialog();
            }
        });
    }

    /**
     * With c() of 0 and purchases present, resets the refresh failure count and rebuilds stored
     * state from purchases in states 1 and 2. Purchases in state 1 with h() false are acknowledged
     * only if isSignatureValid passes; otherwise stored state is wiped and the product list is
     * loaded.
     */
    private void handlePurchasesResult(d_2 billingResult, List<Purchase> purchases) {
        if (billingResult.c() == 0) {
            if (purchases.size() > 0) {
                PurchaseStore.resetRefreshFailureCount(getApplicationContext());
                List<Purchase> pendingAcknowledgment = new ArrayList<>();
                PurchaseStore.clearPurchaseState(getApplicationContext());
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1 && !purchase.h()) {
                        pendingAcknowledgment.add(purchase);
                    }
                    if (purchase.getPurchaseState() == 1 || purchase.getPurchaseState() == 2) {
                        PurchaseStore.storePurchase(getApplicationContext(), purchase);
                    }
                }
                if (pendingAcknowledgment.size() > 0) {
                    if (!PurchaseStore.isSignatureValid(getApplicationContext())) {
                        PurchaseStore.clearPurchaseState(getApplicationContext());
                        queryProductDetails();
                        return;
                    }
                    acknowledgePurchases(pendingAcknowledgment);
                    return;
                }
                // Nothing needed acknowledging, so the manage screen replaces this one.
                openSubscriptionManage();
                return;
            }
            // An empty list means no subscription, so stored state is cleared and products are
            // offered; any other c() shows the error dialog.
            PurchaseStore.clearPurchaseState(getApplicationContext());
            queryProductDetails();
            return;
        }
        showErrorDialog();
    }

    /**
     * With no intent from UpNavigator.getParentActivityIntent the activity simply finishes.
     */
    private void launchNextScreen() {
        // Rebuilds the task stack when UpNavigator asks for it, otherwise navigates up within the
        // current task.
        Intent upIntent = UpNavigator.getParentActivityIntent(this);
        if (upIntent != null) {
            if (UpNavigator.shouldUpRecreateTask(this, upIntent)) {
                TaskStack.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                UpNavigator.navigateUpTo(this, upIntent);
            }
        } else {
            finish();
        }
    }

    /**
     * Calls b() on any previous client first and ignores exceptions, so each resume or retry
     * starts from a new client.
     */
    private void connectBillingClient() {
        purchasesListener = new M0.g_2() {
            @Override
            public void a(d_2 billingResult, List<Purchase> purchases) {
            }
        };
        a_2 client = this.billingClient;
        if (client != null) {
            try {
                client.b();
            } catch (Exception e) {
            }
        }
        client = a_2.f(this).c(this.purchasesListener).b(e_2.c().b().a()).a();
        this.billingClient = client;
        // A feature check whose c() is -2 shows the unavailable dialog, and no connection is
        // started.
        if (client.c("subscriptions").c() == -2) {
            showBillingUnavailableDialog();
        } else {
            client = this.billingClient;
            final M0.d_2 defaultListener = new M0.d_2() {
                @Override
                public void b() {
                }

                @Override
                public void a(d_2 billingResult) {
                    // A c() of 0 starts the purchases query; any other value shows the error
                    // dialog.
                    if (billingResult.c() == 0) {
                        queryPurchasesAsync();
                    } else {
                        showErrorDialog();
                    }
                }
            };
            client.i(defaultListener);
        }
    }

    /**
     * Styling and edge-to-edge setup run before setContentView; billing starts in onResume
     * instead, so returning to this screen reconnects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, getWindow());
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        setContentView(R.layout.activity_subscription_loading);
        findViewById(R.id.subscriptionLoadingClose).setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectBillingClient();
    }

    private void openSubscriptionManage() {
        startActivity(new Intent(this, SubscriptionManageActivity.class));
        finish();
    }

    /**
     * Hands the list over through a static setter on SubscriptionGetActivity before starting it,
     * then finishes this screen.
     */
    private void openSubscriptionGet(List<f_2> listOfProdDetails) {
        SubscriptionGetActivity.setProductDetails(listOfProdDetails);
        startActivity(new Intent(this, SubscriptionGetActivity.class));
        finish();
    }

    /**
     * Both the unavailable dialog's button and its cancel lead here, which navigates up rather
     * than reconnecting.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        launchNextScreen();
    }

    private void onRetryCancelled(DialogInterface dialog) {
        launchNextScreen();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void showErrorDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.subscription_error_title);
        builder.setMessage(R.string.subscription_error_message);
        builder.setPositiveButton(R.string.subscription_error_retry, new DialogInterface.OnClickListener() {
            // Calls b() on the current client, then reconnects; connectBillingClient calls b() on
            // that client again and swallows any exception.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (SubscriptionLoadingActivity.this.billingClient != null) {
                        SubscriptionLoadingActivity.this.billingClient.b();
                    }
                } catch (Exception e) {
                }
                SubscriptionLoadingActivity.this.connectBillingClient();
            }
        });
        builder.setNegativeButton(R.string.subscription_error_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Zeroing requestToken makes later acknowledgement callbacks fail their
                // loadStartTime match and do nothing.
                SubscriptionLoadingActivity.requestToken = 0L;
                SubscriptionLoadingActivity.this.launchNextScreen();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SubscriptionLoadingActivity.requestToken = 0L;
                SubscriptionLoadingActivity.this.launchNextScreen();
            }
        });
        builder.show();
    }

    private void showBillingUnavailableDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.billing_unavailable_title);
        builder.setMessage(R.string.billing_unavailable_message);
        builder.setPositiveButton(R.string.billing_unavailable_ok, (dialog, which) -> onRetryClicked(dialog, which));
        builder.setOnCancelListener(dialog -> onRetryCancelled(dialog));
        builder.show();
    }

    /**
     * Both loadStartTime and requestToken are set from the clock here. Acknowledgement callbacks
     * act only while the two are equal, and a later query or a closed error dialog changes
     * requestToken.
     */
    private void queryPurchasesAsync() {
        this.loadStartTime = System.currentTimeMillis();
        requestToken = System.currentTimeMillis();
        this.billingClient.h(M0.h_2.a().b("subs").a(), (billingResult, purchases) -> SubscriptionLoadingActivity.this.handlePurchasesResult(billingResult, purchases));
    }

    /**
     * Both counters start at the list size. Each matching callback lowers pendingCount and, when
     * c() is 0, pendingSuccessCount. When pendingCount hits 0, all successes re-run the query so
     * the new list passes through handlePurchasesResult, while any failure shows the error dialog.
     * Example: two purchases with one failure end with pendingSuccessCount 1.
     */
    private void acknowledgePurchases(List<Purchase> purchaseList) {
        this.pendingCount = purchaseList.size();
        this.pendingSuccessCount = purchaseList.size();
        M0.b_2 acknowledgeListener = new M0.b_2() {
            @Override
            public void a(d_2 billingResult) {
                // Ignore results that belong to an older purchases query
                if (SubscriptionLoadingActivity.this.loadStartTime == SubscriptionLoadingActivity.requestToken) {
                    SubscriptionLoadingActivity.this.pendingCount = SubscriptionLoadingActivity.this.pendingCount - 1;
                    if (billingResult.c() == 0) {
                        SubscriptionLoadingActivity.this.pendingSuccessCount = SubscriptionLoadingActivity.this.pendingSuccessCount - 1;
                    }
                    if (SubscriptionLoadingActivity.this.pendingCount == 0) {
                        if (SubscriptionLoadingActivity.this.pendingSuccessCount == 0) {
                            SubscriptionLoadingActivity.this.queryPurchasesAsync();
                        } else {
                            SubscriptionLoadingActivity.this.showErrorDialog();
                        }
                    }
                }
            }
        };
        for (Purchase purchase : purchaseList) {
            a_2 client = this.billingClient;
            M0.a_2 params = M0.a_2.b().b(purchase.getPurchaseToken()).a();
            client.a(params, acknowledgeListener);
        }
    }
}
