// Stand-in for the billing library's owned-purchases listener, the one BillingClient.g takes (not
// served by any registry here).
package e2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h_2 {

    void a(BillingResult billingResult, List<Purchase> purchases);
}
