// Stand-in for the billing library's purchases-updated listener (not served by any registry here):
// the stand-in client never calls it.
package e2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i_2 {

    void a(BillingResult billingResult, List<Purchase> purchases);
}
