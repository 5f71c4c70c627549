// Stand-in for the billing library's acknowledge listener (not served by any registry here).
package e2;

import com.android.billingclient.api.BillingResult;

public interface b_2 {

    void a(BillingResult billingResult);
}
