// Stand-in for the ad SDK's ad request (not served by any registry here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** Builder for a request. */
    public static class Builder {

        public Builder() {
        }

        /**
         * Takes no settings; the SDK's builder also accepts keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
