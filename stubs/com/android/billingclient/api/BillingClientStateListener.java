package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener: told when setup ends. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
