package com.android.billingclient.api;

/** Stand-in for Google Play Billing's Purchase: a plain value holding token, JSON and signature. */
public class Purchase {

    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    public Purchase(String purchaseToken, String originalJson, String signature) {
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
