/*
 * Public entry point for the game: it starts app setup, opens the login screen, records game stats
 * and runs a paid purchase from start to finish. pay() first creates an order on the server, and
 * then doGooglePlay() builds a new billing client, looks up the product and launches the billing
 * flow. That client's purchase listener consumes each purchase, posts it to the server and reports
 * success or failure to the game's RSDKPayCallback. The billingClient and currentSkuDetails fields
 * are overwritten by each pay, so they describe the latest purchase attempt only.
 */
package com.meltavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.meltavex.sdk.activity.LoginActivity;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKInitCallback;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.callback.RSDKPayCallback;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RSDK {

    private static final String TAG = "com_meltavex_RSDK";
    /**
     * Created on first use; the constructor is private, so getInstance() is the only way to get an
     * instance.
     */
    private static RSDK sdkInstance;
    /**
     * Replaced by a new client on every doGooglePlay() call; the listeners read this field when
     * they run.
     */
    private BillingClient billingClient;
    /**
     * Details of the product matched in the latest lookup; logPay() reads price and currency from
     * here, not from the Purchase.
     */
    private SkuDetails currentSkuDetails;

    private RSDK() {
    }

    public static RSDK getInstance() {
        synchronized (RSDK.class) {
            if (sdkInstance == null) {
                sdkInstance = new RSDK();
            }
        }
        return sdkInstance;
    }

    /**
     * Passes the game key to AppInfo; the callback given here ignores both outcomes, so the caller
     * learns nothing of the result.
     */
    public void initWith(Context context, String gameKey, String businessType) {

        AppInfo.getInstance().init(context, gameKey, new RSDKInitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }


    public void login(final Context context, final RSDKLoginCallback callback) {
        // The cast requires the application class to be ClientAPP; any other class throws
        // ClassCastException.
        ClientAPP clientAPP = (ClientAPP) context.getApplicationContext();
        // The wrapper is stored on the application before the login screen starts; it forwards
        // both results to the game's callback.
        clientAPP.setLoginCallback(new RSDKLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                callback.onLoginSuccess(result);
                // Sent after the game's callback returns, with an empty parameter map.
                AppsFlyerLib.getInstance().trackEvent(context, "af_login", new HashMap<String, Object>());
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void pay(final Context context, String userID, double price, String currency, String productID, String developerPayload,
                    RSDKPayCallback callback) {

        // With no current user the call returns at once and the callback is never called.
        User currentUser = UserManager.getInstance(context).getCurUser();
        if (null != currentUser) {
            final Order order = new Order();
            order.setProductID(productID);
            order.setUserID(userID);
            order.setCurrency(currency);
            order.setPrice(price);
            // Every order made here is a Google Play order; its pay type ID is later sent as
            // pay_type in the report.
            order.setPayType(PayType.GOOGLE_PLAY);
            order.setDeveloperPayload(developerPayload);
            // Billing starts only once order creation succeeds; on failure the callback gets the
            // server's code and message, and no billing call is made.
            order.create(context, new RequestListener() {
                @Override
                public void onResult(int tag, JSONObject data) {
                    doGooglePlay(context, order, callback);
                }

                @Override
                public void onFail(int tag, int code, String errMsg) {
                    callback.onFail(code, errMsg);
                }
            });
        }
    }

    public void logBI(Context context, String game_name, String game_server_name, String game_id, long game_lv,
                      String game_diamond_remain) {

        // Posts the game stats with go(null), so no result comes back; game_lv is sent as its
        // decimal string, for example 12 becomes "12".
        RequestUtil requestUtil = new RequestUtil(context);
        requestUtil.urlKey(UrlKeys.RSDK_LOGBI)
                .method(Request.Method.POST)
                .add("game_id", game_id)
                .add("game_name", game_name)
                .add("game_server_name", game_server_name)
                .add("game_lv", String.valueOf(game_lv))
                .add("game_diamond_remain", game_diamond_remain)
                .go(null);
    }

    /**
     * The listener on this client handles three outcomes: a normal purchase, an item still owned
     * from before, and any other result, which goes to the callback as its code and debug message.
     */
    private void doGooglePlay(final Context context, final Order order, final RSDKPayCallback callback) {

        final String productID = order.getProductID();

        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Normal path: each purchase is logged to analytics, consumed and then reported,
                // and the callback hears of success only when the server accepts the report.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Runs once per purchase, before consuming, using the product details from
                        // the latest lookup.
                        logPay(context);
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                // Sent whatever result code the consume callback carries.
                                new RequestUtil(context).urlKey(UrlKeys.RSDK_PAY_CALLBACK)
                                        .add("pay_type", order.getPayType().getID() + "")
                                        .add("rr_order_id", order.getRrOrderID())
                                        .add("purchase_data", purchase.getOriginalJson())
                                        .add("data_signature", purchase.getSignature())
                                        .method(Request.Method.POST)
                                        .go(new RequestListener() {
                                            @Override
                                            public void onResult(int tag, JSONObject data) {
                                                callback.onPaySuccess();
                                            }

                                            @Override
                                            public void onFail(int tag, int code, String errMsg) {
                                                callback.onFail(code, errMsg);
                                            }
                                        });
                            }
                        });
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The product is still owned, so buying it again is blocked until it is
                    // consumed; past INAPP purchases are fetched, and each is consumed and
                    // reported against the current order.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {
                            // Only an OK history answer goes on; any other answer ends here
                            // without a callback.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (final PurchaseHistoryRecord purchase : purchasesList) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    final String purchaseData = purchase.getOriginalJson();
                                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                            // Only a successful consume is reported; a failed
                                            // consume ends this record without a callback.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                new RequestUtil(context).urlKey(UrlKeys.RSDK_PAY_CALLBACK)
                                                        .add("pay_type", order.getPayType().getID() + "")
                                                        .add("rr_order_id", order.getRrOrderID())
                                                        .add("purchase_data", purchaseData)
                                                        .add("data_signature", purchase.getSignature())
                                                        .method(Request.Method.POST)
                                                        .go(new RequestListener() {
                                                            @Override
                                                            public void onResult(int tag, JSONObject data) {
                                                                // Success is reported for the old purchase, and then
                                                                // doGooglePlay() runs again with the same order to
                                                                // buy the product once more; this happens once for
                                                                // each history record whose report succeeds.
                                                                callback.onPaySuccess();
                                                                doGooglePlay(context, order, callback);
                                                            }

                                                            @Override
                                                            public void onFail(int tag, int code, String errMsg) {
                                                                callback.onFail(code, errMsg);
                                                            }
                                                        });
                                            }
                                        }
                                    };

                                    billingClient.consumeAsync(consumeParams, listener);
                                }
                            }
                        }
                    });
                } else {
                    // Covers every other code, such as a user cancel or a service error, and
                    // passes the billing result's code and message through unchanged.
                    callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        }).enablePendingPurchases().build();
        // The connection starts right after the client is built; the product lookup waits until
        // setup succeeds.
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
                                    // A non-OK result, a null list or an empty list reports
                                    // failure; a non-empty list without this product ID ends with
                                    // no launch and no callback.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals(productID)) {
                                                // Saved so that logPay() can read the price and
                                                // currency when the purchase comes back.
                                                currentSkuDetails = skuDetails;
                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails)
                                                        .build();
                                                // The context must be an Activity here; an
                                                // application context fails the cast.
                                                billingClient.launchBillingFlow((Activity) context, flowParams);
                                            }
                                        }
                                    } else {
                                        callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                    }

                                }
                            });
                } else {
                    // A setup failure reports code -1 with an empty message, not the billing
                    // result's own code.
                    callback.onFail(-1, "");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }


    /**
     * Sends a purchase event to AppsFlyer and to Facebook, using the last matched product; it does
     * nothing while no product has been matched.
     */
    private void logPay(Context context) {

        if (currentSkuDetails != null) {
            Map<String, Object> map = new HashMap<>();
            // Converts micros to units with float division, for example 4990000 micros becomes
            // 4.99.
            map.put(AFInAppEventParameterName.REVENUE, currentSkuDetails.getOriginalPriceAmountMicros() / 1000000f);
            map.put(AFInAppEventParameterName.CONTENT_TYPE, "Google Play");
            map.put(AFInAppEventParameterName.CONTENT_ID, currentSkuDetails.getSku());
            map.put(AFInAppEventParameterName.CURRENCY, currentSkuDetails.getPriceCurrencyCode());
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, map);

            // Facebook SDK debug mode is switched on each time a purchase is logged.
            FacebookSdk.setIsDebugEnabled(true);

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Currency.getInstance throws IllegalArgumentException for a code it does not know;
            // the amount is the same float value as above, wrapped in a BigDecimal.
            logger.logPurchase(new BigDecimal(currentSkuDetails.getOriginalPriceAmountMicros() / 1000000f), Currency.getInstance(currentSkuDetails.getPriceCurrencyCode()));

        }

    }
}
