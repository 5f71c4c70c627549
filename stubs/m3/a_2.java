// Stand-in for the ad SDK's interstitial ad (not served by any registry here): no ad is fetched or
// shown. A load hands a new ad to the callback at once; showing it reports shown then dismissed.
package m3;

import android.app.Activity;
import android.content.Context;

import z2.g_2;
import z2.l_2;

public class a_2 {

    private l_2 callback;

    private a_2() {
    }

    /** Loads an ad: nothing is fetched, the callback gets a new ad straight away. */
    public static void b(Context context, String adUnitId, g_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** Sets the full-screen content callback. */
    public void c(l_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: no screen is opened, the callback hears shown then dismissed. */
    public void e(Activity activity) {
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
