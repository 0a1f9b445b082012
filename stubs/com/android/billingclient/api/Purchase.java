package com.android.billingclient.api;

/** Stand-in for Google Play Billing's Purchase: the same token, JSON and signature as a history record. */
public class Purchase extends PurchaseHistoryRecord {

    public Purchase(String purchaseToken, String originalJson, String signature) {
        super(purchaseToken, originalJson, signature);
    }
}
