// Stand-in for Google Play Billing's ProductDetails (see BillingClient): one catalogue entry.
package com.android.billingclient.api;

import org.json.JSONObject;

public class ProductDetails {
    final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * Never null here; Play Billing gives null for a product without a one-time offer, such as a
     * subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    @Override
    public String toString() {
        return "ProductDetails{" + json + "}";
    }
}
