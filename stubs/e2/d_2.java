// Stand-in for the billing library's connection listener (not served by any registry here).
package e2;

import com.android.billingclient.api.BillingResult;

public interface d_2 {

    /** Setup finished. */
    void a(BillingResult billingResult);

    /** Service disconnected. */
    void b();
}
