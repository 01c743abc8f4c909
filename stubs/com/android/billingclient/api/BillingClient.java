// Stand-in for Google Play Billing (the API of billing 4.0.0 that the game calls) and the store
// behind it. The store answers product details only for products that a test added with
// addProduct, and every purchase flow unpaid (USER_CANCELED) unless a test's own call to
// payNextPurchase pays the next one. A paid purchase is owned until it is consumed. A client
// whose connection was ended cannot connect again.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Owned purchases' JSON by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean connected;
    private boolean closed;
    private boolean payNext;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here. Play Billing's build throws IllegalArgumentException when no
         * listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** A test's call: the store sells this product. */
    public void addProduct(String sku) {
        products.put(sku, new SkuDetails(sku));
    }

    /** A test's call: the next purchase flow is paid. */
    public void payNextPurchase() {
        payNext = true;
    }

    /**
     * Calls back at once on the caller's thread, whereas Play Billing reports setup later through
     * the listener.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = !closed;
        stateListener.onBillingSetupFinished(result("connected"));
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        connected = false;
        closed = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (connected && products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(result("found " + found.size()), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        BillingResult result = result("purchase of " + sku);
        List<Purchase> purchases = null;
        if (result.getResponseCode() == BillingResponseCode.OK && !payNext) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "purchase of " + sku + " not paid");
        } else if (result.getResponseCode() == BillingResponseCode.OK) {
            payNext = false;
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            put(json, "orderId", "GPA." + UUID.randomUUID());
            put(json, "packageName", context.getPackageName());
            put(json, "productId", sku);
            put(json, "purchaseTime", System.currentTimeMillis());
            put(json, "purchaseState", Purchase.PurchaseState.PURCHASED);
            put(json, "purchaseToken", token);
            put(json, "acknowledged", false);
            put(json, "obfuscatedAccountId", params.getObfuscatedAccountId());
            owned.put(token, json);
            purchases = Collections.singletonList(toPurchase(json));
        }
        Log.d(TAG, "launchBillingFlow " + result.getDebugMessage());
        // The listener runs before launchBillingFlow returns. Play Billing returns first and
        // reports the purchase after its purchase screen closes.
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        JSONObject json = owned.get(params.getPurchaseToken());
        BillingResult result = ownedResult(json, "acknowledged");
        if (result.getResponseCode() == BillingResponseCode.OK) {
            put(json, "acknowledged", true);
        }
        responseListener.onAcknowledgePurchaseResponse(result);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result = ownedResult(owned.get(token), "consumed");
        if (result.getResponseCode() == BillingResponseCode.OK) {
            owned.remove(token);
        }
        responseListener.onConsumeResponse(result, token);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult result = result("owned " + owned.size());
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : owned.values()) {
            purchases.add(toPurchase(json));
        }
        return new Purchase.PurchasesResult(result, connected ? purchases : null);
    }

    private BillingResult result(String message) {
        return connected ? new BillingResult(BillingResponseCode.OK, message)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private BillingResult ownedResult(JSONObject json, String message) {
        BillingResult result = result(message);
        if (result.getResponseCode() == BillingResponseCode.OK && json == null) {
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        }
        return result;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature is the digest of the purchase's JSON. */
    private static Purchase toPurchase(JSONObject json) {
        try {
            String data = json.toString();
            // Unlike Play's signature, which is an RSA signature made with Google's key, this
            // digest does not verify against the app's license public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return new Purchase(data, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
