// Stand-in for the billing library's acknowledge settings (not served by any registry here): a
// purchase token.
package e2;

public final class a_2 {

    private final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        /** Sets the purchase token. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Builds the settings. */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
