package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeResponseListener: gets the result and the token. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
