/*
 * Gathers one network call's settings through chained setters, then go() adds app and device
 * fields and queues a Request on a Volley queue that every instance shares. Callers may set the
 * method, path, tag and parameters in any order. go() must come last, because it reads them all
 * and builds the URL as BASE_URL followed by the path.
 */
package com.meltavex.sdk.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.AppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类说明：封装网络请求
 */
public class RequestUtil {
    private Context mCtx;
    private static RequestQueue mRequestQueue;
    private Map<String, String> params;
    private int method;
    private String urlKey;
    private int requestTag;
    private static final String TAG = "RSDKRequest";


    public RequestUtil(Context ctx) {
        mCtx = ctx;
        mRequestQueue = getRequestQueue();
        params = new HashMap<>();
        // With this default GET, Volley sends no body, so parameters only reach the server once
        // method is set to POST or PUT.
        method = Request.Method.GET;
        requestTag = -1;
    }

    public RequestUtil method(int method) {
        this.method = method;
        return this;
    }

    public RequestUtil urlKey(UrlKeys urlKey) {
        this.urlKey = urlKey.toString();
        return this;
    }

    public RequestUtil tag(int requestTag) {
        this.requestTag = requestTag;
        return this;
    }

    public RequestUtil add(String key, String value) {
        params.put(key, value);
        return this;
    }

    private JSONObject buildCommonInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("app_id", AppInfo.getInstance().getAppID());
            data.put("os", 2);
            // The application context must be a ClientAPP for this cast; put errors are caught,
            // leaving a partial object.
            data.put("device_id", ((ClientAPP) mCtx.getApplicationContext()).getDeviceID());
            data.put("device_id1", ((ClientAPP) mCtx.getApplicationContext()).getAdvertisingID());
            // The token is added only while a user is signed in.
            if (UserManager.getInstance(mCtx).getCurUser() != null)
                data.put("token", UserManager.getInstance(mCtx).getCurUser().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public void go(RequestListener listener) {
        JSONObject data = buildCommonInfo();
        for (Iterator<String> i = data.keys(); i.hasNext(); ) {
            String key = i.next();
            // Common fields overwrite caller parameters of the same name; optString turns os 2
            // into "2".
            params.put(key, data.optString(key));
        }
        // If urlKey was never called, concatenation appends the text null.
        String url = UrlKeys.BASE_URL.toString() + urlKey;
        Request request = new Request(mCtx, requestTag, method, url, params, listener);
        mRequestQueue.add(request);
    }

    /**
     * All instances share one queue, built on the application context so that it does not keep
     * the passed context.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }
}
