// Stand-in for the billing library's client (not served by any registry here): nothing is sold.
// The connection and queries report OK with nothing found, a purchase flow is refused at once, and
// no purchase is ever returned, so the purchases listener is never called. Like the library, it
// answers the connection and the queries later, on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import e2.a_2;
import e2.b_2;
import e2.d_2;
import e2.e_2;
import e2.f_2;
import e2.h_2;
import e2.i_2;
import e2.j_2;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes, as plain ints. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Starts the connection: reports OK. */
    public void h(d_2 listener) {
        main.post(() -> listener.a(new BillingResult(BillingResponseCode.OK)));
    }

    /** Ends the connection: nothing to close. */
    public void c() {
    }

    /** Queries products: OK, no details, every asked product unfetched. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            unfetched.add(new UnfetchedProduct(product.getProductId(), product.getProductType()));
        }
        main.post(() -> listener.a(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(new ArrayList<>(), unfetched)));
    }

    /** Queries owned purchases: OK with an empty list. */
    public void g(j_2 params, h_2 listener) {
        main.post(() -> listener.a(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    /** Starts a purchase: refused, nothing is shown and the purchases listener is not called. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    /** Acknowledges a purchase: nothing is owned here, so it is refused. */
    public void a(a_2 params, b_2 listener) {
        listener.a(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }

    /** Consumes a purchase: nothing is owned here, so it is refused. */
    public void b(e_2 params, f_2 listener) {
        listener.a(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public static class Builder {

        private Builder() {
        }

        /** Sets the purchases listener; the stand-in never calls it. */
        public Builder d(i_2 purchasesListener) {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** A further builder option; no effect here. */
        public Builder b() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
