package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the billing library's client. There is no store behind it: it answers unpaid,
 * with no purchase unless a test adds one, and a purchase flow never buys. Its answers come at
 * once, on the calling thread.
 */
public class a_2 {
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static int featureCode = 0;
    private static int connectionCode = 0;
    private static int queryCode = 0;

    private final M0.g_2 purchasesUpdatedListener;

    private a_2(M0.g_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Only for tests: a purchase the store holds. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Only for tests: the codes of the feature check, the connection and the queries; clears the purchases. */
    public static void reset(int feature, int connection, int query) {
        purchases.clear();
        featureCode = feature;
        connectionCode = connection;
        queryCode = query;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    /** Builder: c(listener) purchases updated, b(params) pending purchases, a() builds. */
    public static class Builder {
        private M0.g_2 listener;

        public Builder c(M0.g_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b(e_2 pendingPurchasesParams) {
            return this;
        }

        /**
         * Builds without checks, whereas the library throws when no listener is set or pending
         * purchases are not enabled.
         */
        public a_2 a() {
            return new a_2(listener);
        }
    }

    /** Whether a feature is supported. */
    public d_2 c(String feature) {
        // The same preset code for every feature, whereas the library answers per feature.
        return new d_2(featureCode);
    }

    /** Connects. */
    public void i(M0.d_2 listener) {
        listener.a(new d_2(connectionCode));
    }

    /** Ends the connection. */
    public void b() {
    }

    /** Queries the purchases of a type. */
    public void h(M0.h_2 params, M0.f_2 listener) {
        listener.a(new d_2(queryCode), queryCode == 0 ? new ArrayList<>(purchases) : new ArrayList<>());
    }

    /** Queries product details: one priced offer for each product asked for. */
    public void g(g_2 params, M0.e_2 listener) {
        List<f_2> details = new ArrayList<>();
        if (queryCode == 0) {
            for (g_2.b_2 product : params.products) {
                details.add(new f_2(product.productId, "$1.99"));
            }
        }
        listener.a(new d_2(queryCode), new h_2(details));
    }

    /** Acknowledges the purchase with the given token. */
    public void a(M0.a_2 params, M0.b_2 listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledge();
            }
        }
        listener.a(new d_2(queryCode));
    }

    /** The purchase flow: the user never pays here, so it comes back cancelled (code 1). */
    public d_2 launchBillingFlow(Activity activity, f_2 productDetails) {
        // Calls the listener before returning, whereas the library returns first and reports the
        // flow's outcome later.
        purchasesUpdatedListener.a(new d_2(1), null);
        return new d_2(0);
    }
}
