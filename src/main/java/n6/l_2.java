package n6;

/**
 * Parameter checks.
 */
public final class l_2 {

    private l_2() {
    }

    /**
     * Throws NullPointerException naming the parameter when the value is null.
     */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }
}
