// Stand-in for Google Play Billing's ConsumeParams (see BillingClient).
package com.android.billingclient.api;

public class ConsumeParams {
    final String token;

    ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * A token never set stays null here; Play Billing's build throws instead.
         */
        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }
}
