package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails: a catalogue entry with price and currency. */
public class SkuDetails {

    private final String sku;
    private final long priceMicros;
    private final String currency;

    SkuDetails(String sku, long priceMicros, String currency) {
        this.sku = sku;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public long getOriginalPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
