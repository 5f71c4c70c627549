// Stand-in for the billing library's owned-purchases query settings (not served by any registry
// here): a product type.
package e2;

public final class j_2 {

    private final String productType;

    private j_2(String productType) {
        this.productType = productType;
    }

    /** A new builder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        private String productType;

        private Builder() {
        }

        /** Sets the product type. */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /** Builds the settings. */
        public j_2 a() {
            return new j_2(productType);
        }
    }
}
