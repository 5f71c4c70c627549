// Stand-in for the ad SDK's interstitial load callback (not served by any registry here): the
// stand-in only ever calls b(Object) with the loaded ad.
package m3;

import z2.m_2;

public abstract class b_2 {

    /** Load failed. */
    public void a(m_2 error) {
    }

    /** Load succeeded; the argument is the m3.a_2 ad. */
    public void b(Object ad) {
    }
}
