// Stand-in for the ad SDK's ad request (not served by any registry here): it carries nothing.
package z2;

public class g_2 {

    private g_2() {
    }

    /** Builder for a request; k() builds it. */
    public static class a_2 {

        public a_2() {
        }

        public g_2 k() {
            return new g_2();
        }
    }
}
