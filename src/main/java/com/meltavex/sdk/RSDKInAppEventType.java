/*
 * Names each tracked event once for AppsFlyer and once for Facebook, and EventLogger reads both
 * names when logging.
 */
package com.meltavex.sdk;

public enum RSDKInAppEventType {

    /**
     * These two names end in an underscore because EventLogger appends the hero level or the
     * product name. Without that parameter, the bare prefix is sent.
     */
    HERO_LEVEL_ACHIEVED("c_hero_level_", "c_hero_level_"),
    FIRST_PURCHASE("c_first_purchase_", "c_first_purchase_"),
    TUTORIAL_COMPLETION("af_tutorial_completion", "fb_mobile_tutorial_completion"),   // 完成教程，即新手引导
    LEVEL_ACHIEVED("af_level_achieved", "fb_mobile_level_achieved"),        // 到达等级
    COMPLETE_REGISTRATION("af_complete_registration", "fb_mobile_complete_registration");  //完成注册

    private String appsFlyerName = "";
    private String facebookName = "";

    RSDKInAppEventType(String appsFlyerName, String facebookName) {
        this.appsFlyerName = appsFlyerName;
        this.facebookName = facebookName;
    }

    public String getAppsFlyerName() {
        return appsFlyerName;
    }

    public String getFacebookName() {
        return facebookName;
    }
}
