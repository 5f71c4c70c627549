// Stand-in for the ad SDK's rewarded ad (not served by any registry here): no ad is fetched or
// shown. A load hands a new ad to the callback at once; showing it grants one reward, then reports
// shown and dismissed.
package u3;

import android.app.Activity;
import android.content.Context;

import z2.g_2;
import z2.l_2;
import z2.p_2;

public class c_2 {

    private l_2 callback;

    private c_2() {
    }

    /** Loads an ad: nothing is fetched, the callback gets a new ad straight away. */
    public static void b(Context context, String adUnitId, g_2 request, d_2 loadCallback) {
        loadCallback.b(new c_2());
    }

    /** Sets the full-screen content callback. */
    public void c(l_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: no screen is opened, the listener gets a reward of 1, then shown and dismissed. */
    public void d(Activity activity, p_2 rewardListener) {
        if (rewardListener != null) {
            rewardListener.a(new b_2(1, "reward"));
        }
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
