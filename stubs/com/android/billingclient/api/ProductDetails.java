// Stand-in for the billing library's product details (not served by any registry here): the
// stand-in client never returns any.
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
