/*
 * Collects one purchase's details through setters, then create posts them to the server's order
 * endpoint. On success it stores the server's rr_order_id before passing the answer on, so
 * getRrOrderID is already set when the caller's onResult runs. On failure the caller's onFail gets
 * the same arguments.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

/**
 * An order for one product; create asks the server for it and keeps the order id it answers.
 */
public class Order {

    private String productID;
    private String productName;
    private String userID;
    private String currency;
    private double price;
    private PayType payType;
    private String developerPayload;
    private String token;
    /**
     * Null until a create call succeeds; an answer with no rr_order_id sets it to the empty
     * string.
     */
    private String rrOrderID;

    public void create(Context context, final RequestListener listener) {
        // payType must be set first, since its id is read while the request is built. price is
        // sent as Java's text for a double, so 4.99 goes as "4.99" and 5 as "5.0".
        new RequestUtil(context).urlKey(UrlKeys.RSDK_CREATE_ORDER)
                .method(Request.Method.POST)
                .add("token", token)
                .add("product_id", productID)
                .add("price", String.valueOf(price))
                .add("currency", currency)
                .add("pay_type", String.valueOf(payType.getID()))
                .add("developer_payload", developerPayload)
                .go(new RequestListener() {
                    @Override
                    public void onResult(int tag, JSONObject data) {
                        // Stored before the caller is told, so the caller can read it from
                        // onResult.
                        rrOrderID = data.optString("rr_order_id");
                        listener.onResult(tag, data);
                    }

                    @Override
                    public void onFail(int tag, int status, String msg) {
                        listener.onFail(tag, status, msg);
                    }
                });
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRrOrderID() {
        return rrOrderID;
    }
}
