// Stand-in for Google Play Billing's BillingFlowParams (see BillingClient): the product to buy and
// the obfuscated account and profile ids the purchase will carry.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    String productId, accountId, profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Only the first entry's product id is kept, unlike Play Billing, which keeps every
            // entry; an empty list throws IndexOutOfBoundsException here.
            params.productId = list.get(0).details.getProductId();
            return this;
        }

        public Builder setSkuDetails(SkuDetails details) {
            params.productId = details.getSku();
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            params.accountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            params.profileId = id;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
