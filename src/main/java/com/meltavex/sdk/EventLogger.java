/*
 * Sends one in-game event to both AppsFlyer and Facebook from a single call, through one
 * process-wide instance. Each event type supplies a name per service, and each parameter key
 * supplies a key per service. logEvent first appends a suffix to the event name for two event
 * types. It then translates the remaining parameters into the map AppsFlyer takes and the Bundle
 * Facebook takes.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static EventLogger eventLoggerInstance = null;
    /**
     * Created on the first logEvent call from the context passed then, and reused afterwards.
     */
    private AppEventsLogger logger;

    private EventLogger() {

    }

    // 单例
    public static EventLogger getInstance() {
        synchronized (EventLogger.class) {
            if (eventLoggerInstance == null) {
                eventLoggerInstance = new EventLogger();
            }
        }
        return eventLoggerInstance;
    }

    // 打点
    public void logEvent(Context context, RSDKInAppEventType eventType, Map<RSDKInAppEventParameterKey, Object> eventParameters) {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }

        String appsFlyerEventName = eventType.getAppsFlyerName();
        String facebookEventName = eventType.getFacebookName();
        // For HERO_LEVEL_ACHIEVED the level value moves from the parameters into both event names,
        // so level 5 gives "c_hero_level_5". The key is removed from the caller's map, so that map
        // must be mutable and is changed after the call.
        boolean heroLevelAchieved = eventType == RSDKInAppEventType.HERO_LEVEL_ACHIEVED;
        if (heroLevelAchieved && eventParameters.containsKey(RSDKInAppEventParameterKey.HERO_LEVEL)) { // 英雄升级成功
            String levelValue = eventParameters.get(RSDKInAppEventParameterKey.HERO_LEVEL).toString();
            eventParameters.remove(RSDKInAppEventParameterKey.HERO_LEVEL);
            appsFlyerEventName += levelValue;
            facebookEventName += levelValue;
        }
        boolean isFirstPay = eventType == RSDKInAppEventType.FIRST_PURCHASE;
        // FIRST_PURCHASE does the same with the product name, so product "gem_pack" is sent as
        // "c_first_purchase_gem_pack".
        if (isFirstPay && eventParameters.containsKey(RSDKInAppEventParameterKey.PRODUCT_NAME)) {
            String productName = eventParameters.get(RSDKInAppEventParameterKey.PRODUCT_NAME).toString();
            eventParameters.remove(RSDKInAppEventParameterKey.PRODUCT_NAME);
            appsFlyerEventName += productName;
            facebookEventName += productName;
        }

        AppsFlyerLib.getInstance().trackEvent(context, appsFlyerEventName, buildAppsFlyerParams(eventParameters));
        logger.logEvent(facebookEventName, buildFacebookParams(eventParameters));
    }

    private Map<String, Object> buildAppsFlyerParams(Map<RSDKInAppEventParameterKey, Object> eventParameters) {
        Map<String, Object> appsFlyerParams = new HashMap<String, Object>();
        for (RSDKInAppEventParameterKey key : eventParameters.keySet()) {
            // Values are copied unchanged, nulls included.
            appsFlyerParams.put(key.getAppsFlyerParameterKey(), eventParameters.get(key));
        }
        return appsFlyerParams;
    }

    private Bundle buildFacebookParams(Map<RSDKInAppEventParameterKey, Object> eventParameters) {
        Bundle facebookParams = new Bundle();
        for (RSDKInAppEventParameterKey key : eventParameters.keySet()) {
            // Only Integer, String, Double and Float values reach Facebook. Nulls and values of
            // any other type, such as Long or Boolean, are dropped without notice.
            Object value = eventParameters.get(key);
            if (value != null) {
                if (value instanceof Integer) {
                    facebookParams.putInt(key.getFacebookParameterKey(), (Integer) value);
                } else if (value instanceof String) {
                    facebookParams.putString(key.getFacebookParameterKey(), (String) value);
                } else if (value instanceof Double) {
                    facebookParams.putDouble(key.getFacebookParameterKey(), (Double) value);
                } else if (value instanceof Float) {
                    facebookParams.putFloat(key.getFacebookParameterKey(), (Float) value);
                }
            }
        }
        return facebookParams;
    }
}
