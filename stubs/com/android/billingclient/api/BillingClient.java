// Stand-in for Google Play Billing (com.android.billingclient 6.x), a service reached over IPC
// that can't run here. Only the members DHGooglePay calls. It connects at once (a client whose
// connection was ended can't connect again, as the real one), answers product
// queries from the catalogue file stubs/billing_catalogue.json, and answers every purchase as
// unpaid (USER_CANCELED, never PENDING) unless test code sets `paid`; a paid purchase stays owned
// until consumed. Listeners are called on the main looper, as the service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Set by test code only: purchases are then paid. */
    public static boolean paid = false;
    /** Purchases made and not yet consumed (what queryPurchasesAsync returns). */
    public static final List<Purchase> owned = new ArrayList<>();
    static String catalogue = "stubs/billing_catalogue.json";

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1,
                SERVICE_UNAVAILABLE = 2, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) {
            listener = l;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean closed;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /** As the real client: once its connection is ended, a client can't connect again. */
    public void startConnection(final BillingClientStateListener l) {
        main.post(() -> {
            ready = !closed;
            l.onBillingSetupFinished(closed ? new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused")
                    : new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult("fff".equals(feature) ? BillingResponseCode.OK : -2, feature);
    }

    /** The catalogue's entries with these ids, in catalogue order. */
    static List<JSONObject> products(List<String> ids) {
        List<JSONObject> found = new ArrayList<>();
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(catalogue)), "UTF-8"));
            for (int i = 0; i < all.length(); i++) {
                if (ids.contains(all.getJSONObject(i).getString("productId"))) found.add(all.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue " + catalogue, e);
        }
        return found;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        for (JSONObject p : products(params.ids)) list.add(new ProductDetails(p));
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (JSONObject p : products(params.skus)) list.add(new SkuDetails(p));
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<Purchase> bought = new ArrayList<>();
        if (paid) {
            bought.add(Purchase.of(params.productId, params.accountId, params.profileId));
            owned.addAll(bought);
        }
        main.post(() -> listener.onPurchasesUpdated(paid ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid: no payment can be made here"), paid ? bought : null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>(owned);
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        boolean had = owned.removeIf(p -> p.getPurchaseToken().equals(params.token));
        main.post(() -> l.onConsumeResponse(new BillingResult(had ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.token));
    }
}
