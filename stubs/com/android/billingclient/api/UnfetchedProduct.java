// Stand-in for the billing library's unfetched product (not served by any registry here): an asked
// product the stand-in client found no details for, which is every one.
package com.android.billingclient.api;

public final class UnfetchedProduct {

    private final String productId;
    private final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "UnfetchedProduct{" + productId + ", " + productType + "}";
    }
}
