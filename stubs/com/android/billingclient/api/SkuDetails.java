// Stand-in for Google Play Billing's SkuDetails (see BillingClient): one catalogue entry.
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Unlike Play Billing's public String constructor, this one takes a parsed JSONObject.
 */
public class SkuDetails {
    final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
