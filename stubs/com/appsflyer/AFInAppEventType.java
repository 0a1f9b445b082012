package com.appsflyer;

/** Stand-in for AppsFlyer's AFInAppEventType: the event names the project uses. */
public class AFInAppEventType {

    public static final String PURCHASE = "af_purchase";
}
