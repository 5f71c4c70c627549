// Stand-in for the billing library's consume settings (not served by any registry here): a
// purchase token.
package e2;

public final class e_2 {

    private final String purchaseToken;

    private e_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static Builder b() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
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
        public e_2 a() {
            return new e_2(purchaseToken);
        }
    }
}
