/*
 * Answers at once from static in-process state instead of from Google Play.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient: an in-process store that answers unpaid
 * unless a test calls approveNextPurchase. Products come from registerProduct. Every listener is
 * called on the main looper.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    // Unconsumed purchases by SKU.
    private static final Map<String, Purchase> unconsumed = new LinkedHashMap<>();
    private static boolean approved;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: puts a product in the store's catalogue. */
    public static synchronized void registerProduct(String sku, long priceMicros, String currency) {
        catalogue.put(sku, new SkuDetails(sku, priceMicros, currency));
    }

    /** Test hook: lets the next billing flow succeed, once. */
    public static synchronized void approveNextPurchase() {
        approved = true;
    }

    /** Test hook: clears the catalogue, the approval and all purchases. */
    public static synchronized void reset() {
        catalogue.clear();
        unconsumed.clear();
        approved = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing here, while the library's build throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skusList) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int code;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (unconsumed.containsKey(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (approved) {
                approved = false;
                String token = UUID.randomUUID().toString();
                Map<String, String> json = new LinkedHashMap<>();
                json.put("productId", sku);
                json.put("purchaseToken", token);
                Purchase purchase = new Purchase(token, new JSONObject(json).toString(), "stub-signature");
                unconsumed.put(sku, purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        BillingResult billingResult = result(code);
        List<Purchase> answer = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(billingResult, answer));
        return billingResult;
    }

    /**
     * Lists only unconsumed purchases and ignores skuType. The library's history also includes
     * consumed purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            records.addAll(unconsumed.values());
        }
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Iterator<Purchase> it = unconsumed.values().iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult billingResult = result(code);
        mainHandler.post(() -> consumeListener.onConsumeResponse(billingResult, token));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }
}
