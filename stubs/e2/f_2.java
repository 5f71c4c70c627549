// Stand-in for the billing library's consume listener (not served by any registry here).
package e2;

import com.android.billingclient.api.BillingResult;

public interface f_2 {

    void a(BillingResult billingResult, String purchaseToken);
}
