// Stand-in for the ad SDK's rewarded-ad load callback (not served by any registry here): the
// stand-in only ever calls b(Object) with the loaded ad.
package u3;

import z2.m_2;

public abstract class d_2 {

    /** Load failed. */
    public void a(m_2 error) {
    }

    /** Load succeeded; the argument is the u3.c_2 ad. */
    public void b(Object ad) {
    }
}
