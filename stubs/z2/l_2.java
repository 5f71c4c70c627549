// Stand-in for the ad SDK's full-screen content callback (not served by any registry here): every
// method does nothing, so callers override only those they need.
package z2;

public abstract class l_2 {

    /** Clicked. */
    public void a() {
    }

    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(b_2 error) {
    }

    /** Impression recorded. */
    public void d() {
    }

    /** Shown. */
    public void e() {
    }
}
