/*
 * Only logs events and purchases, which the SDK sends to Facebook; a null Bundle throws here,
 * though the SDK accepts one.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/** Stand-in for Facebook's AppEventsLogger: writes each event or purchase to the log. */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp");
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder params = new StringBuilder("{");
        for (String key : new TreeSet<>(parameters.keySet())) {
            Object value = parameters.get(key);
            if (params.length() > 1) {
                params.append(", ");
            }
            params.append(key).append('=').append(value)
                    .append('(').append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
        }
        Log.i(TAG, "logEvent " + eventName + " " + params.append('}'));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency);
    }
}
