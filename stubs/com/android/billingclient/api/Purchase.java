// Stand-in for Google Play Billing's Purchase (see BillingClient): the purchase JSON the store
// made, with its token and the obfuscated ids the buyer's app gave the billing flow.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** A purchase of this product, as the store makes one when it is paid. */
    public static Purchase of(String productId, String accountId, String profileId) {
        try {
            return new Purchase(new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId).put("acknowledged", false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return json.toString();
    }

    /** The stand-in holds no signing key: the signature is the SHA-256 of the JSON, in Base64. */
    public String getSignature() {
        try {
            return java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : 2;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Arrays.asList(json.optString("productId")));
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedProfileId") || json.has("obfuscatedAccountId") ? new AccountIdentifiers(json.optString("obfuscatedProfileId", null)) : null;
    }
}
