/*
 * Only logs the start and each event; the SDK sends them to AppsFlyer.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppsFlyer's AppsFlyerLib: keeps the dev key and writes tracked events to the log. */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "trackEvent " + eventName + " " + values);
    }
}
