// Stand-in for the billing library's purchase (not served by any registry here): the stand-in
// client never returns any.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    /** Purchase states, as plain ints. */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final int state;
    private final boolean acknowledged;
    private final String token;
    private final List<String> products;

    Purchase(int state, boolean acknowledged, String token, List<String> products) {
        this.state = state;
        this.acknowledged = acknowledged;
        this.token = token;
        this.products = products;
    }

    /** The purchase state. */
    public int b() {
        return state;
    }

    /** The purchase token. */
    public String c() {
        return token;
    }

    /** Whether the purchase is acknowledged. */
    public boolean f() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }
}
