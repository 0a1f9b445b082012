/*
 * Keeps the app's server-side id and its allowed pay types in one process-wide instance. init
 * posts the game key; on success it fills both fields and then calls the init callback. On failure
 * it leaves the earlier values in place and calls onFail. getAppID is null before the first
 * successful init.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.callback.RSDKInitCallback;
import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app as the server knows it under the game key: its id, sent with every later request, and
 * its pay types.
 */
public class AppInfo {

    private static AppInfo appInfo;
    private String appID;
    private List<PayType> payTypes = new ArrayList<>();

    private AppInfo() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static AppInfo getInstance() {
        synchronized (AppInfo.class) {
            if (appInfo == null) {
                appInfo = new AppInfo();
            }
        }
        return appInfo;
    }

    public void init(Context context, String gameKey, final RSDKInitCallback callback) {
        new RequestUtil(context).urlKey(UrlKeys.RSDK_GET_APP)
                .method(Request.Method.POST)
                .add("game_key", gameKey)
                .go(new RequestListener() {
                    @Override
                    public void onResult(int tag, JSONObject data) {
                        // optString yields an empty string, not null, when the answer has no
                        // app_id.
                        appID = data.optString("app_id");
                        payTypes.clear();
                        JSONArray ids = data.optJSONArray("pay_types");
                        // Maps each server id to the PayType with that id and keeps the server's
                        // order; ids that match no PayType are skipped. Example: [1, 7] gives
                        // [GOOGLE_PLAY], and [1, 1] gives GOOGLE_PLAY twice. A missing pay_types
                        // array leaves the list empty.
                        for (int i = 0; ids != null && i < ids.length(); i++) {
                            for (PayType payType : PayType.values()) {
                                if (payType.getID() == ids.optInt(i)) {
                                    payTypes.add(payType);
                                }
                            }
                        }
                        // Runs only after both fields are updated, so the callback sees the new
                        // values.
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(int tag, int status, String msg) {
                        callback.onFail();
                    }
                });
    }

    public String getAppID() {
        return appID;
    }

    public List<PayType> getPayTypes() {
        // Returns the live list that init clears and refills, not a copy.
        return payTypes;
    }

    /**
     * The descriptions in the order of getPayTypes.
     */
    public List<String> getPayTypesDes(Context context) {
        List<String> des = new ArrayList<>();
        for (PayType payType : payTypes) {
            des.add(context.getString(payType.getDesID()));
        }
        return des;
    }
}
