package com.facebook;

/** Stand-in for Facebook's FacebookSdk: reports the SDK as initialised, as a configured app is. */
public class FacebookSdk {

    private static boolean debugEnabled;

    public static boolean isInitialized() {
        return true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
