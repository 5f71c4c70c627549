// Stand-in for the billing library's product query listener (not served by any registry here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {

    void a(BillingResult billingResult, QueryProductDetailsResult result);
}
