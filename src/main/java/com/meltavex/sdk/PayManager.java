/*
 * Runs a Google Play in-app purchase for an Order from a PayActivity and reports the result to the
 * server. pay() stores the order and calls doGooglePay(), which connects the billing client, looks
 * up the one product ID and launches the billing flow on the current activity. The purchase
 * returns through onPurchasesUpdated(), which consumes it, posts the purchase data with the stored
 * order, and finishes the activity. pay() must run before a purchase arrives, because the report
 * reads the order it stored.
 */
package com.meltavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meltavex.sdk.activity.PayActivity;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.model.PayConfig;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.util.ArrayList;
import java.util.List;

public class PayManager implements PurchasesUpdatedListener {

    private static final String TAG = "PayManager";
    /**
     * The PayActivity given last to getInstance(); billing is launched on it, and it is finished
     * after each consumed purchase.
     */
    private Context context;
    private static PayManager payManager;
    private PayConfig pay;
    /**
     * Built once, by the first instance, with the first PayActivity's context and with this object
     * as its purchase listener.
     */
    private BillingClient billingClient;
    /**
     * The order from the last pay() call with PayType.GOOGLE_PLAY; it is read when a purchase is
     * reported.
     */
    private Order order;

    /**
     * Returns null for any context that is not a PayActivity. The PayActivity given last is the one
     * that billing is launched on and that is closed after a purchase.
     */
    public static PayManager getInstance(Context context) {
        if (!(context instanceof PayActivity)) {
            return null;
        }
        // Only creation is locked, so two threads cannot each build an instance and a billing
        // client; the context swap below happens outside the lock.
        synchronized (PayManager.class) {
            if (payManager == null) {
                payManager = new PayManager(context);
            }
        }
        // Later calls keep the first billing client but switch the activity used for launching and
        // finishing to this one.
        payManager.context = context;
        return payManager;
    }

    private PayManager(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases().build();
        this.context = context;
    }

    public void pay(Order order) {
        // Any other pay type is ignored: the order is not stored and no billing call is made.
        if (order.getPayType() == PayType.GOOGLE_PLAY) {
            this.order = order;
            doGooglePay(order.getProductID());
        }
    }

    private void doGooglePay(final String productID) {

        // A connection is started on every pay; the product lookup waits until setup reports OK,
        // and any other result ends the attempt with no further call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productID);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                    // A non-OK result, a null list or an empty list ends here and
                                    // nothing is launched.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            // Only the exact product ID launches a flow; the cast
                                            // to Activity holds because getInstance() admits only
                                            // a PayActivity.
                                            if (skuDetails.getSku().equals(productID)) {
                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails)
                                                        .build();
                                                billingClient.launchBillingFlow((Activity) context, flowParams);
                                            }
                                        }
                                    }

                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // As RSDK's purchase listener: consume each purchase and report it with the order pay()
        // was given, then close the pay screen.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Only an OK result with a purchase list gets here; any other result is dropped
            // without a report.
            for (final Purchase purchase : purchases) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The report is sent from inside the consume callback, whatever result code that
                // callback carries.
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        // The post carries the raw purchase JSON and its signature, plus the
                        // stored order's pay type ID and rr_order_id; go(null) sends it without
                        // waiting for the server's answer.
                        new RequestUtil(context).urlKey(UrlKeys.RSDK_PAY_CALLBACK)
                                .add("pay_type", order.getPayType().getID() + "")
                                .add("rr_order_id", order.getRrOrderID())
                                .add("purchase_data", purchase.getOriginalJson())
                                .add("data_signature", purchase.getSignature())
                                .method(Request.Method.POST)
                                .go(null);
                        ((Activity) context).finish();
                    }
                });
            }
        }
    }
}
