package com.android.billingclient.api;

/** Stand-in for Google Play Billing's PurchaseHistoryRecord: a plain value holding token, JSON and signature. */
public class PurchaseHistoryRecord {

    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String purchaseToken, String originalJson, String signature) {
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
