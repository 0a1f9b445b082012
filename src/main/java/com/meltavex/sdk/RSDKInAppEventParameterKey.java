/*
 * Maps each event parameter to the key AppsFlyer expects and the key Facebook expects, and
 * EventLogger uses these pairs to build each service's parameters.
 */
package com.meltavex.sdk;

public enum RSDKInAppEventParameterKey {

    /**
     * The first argument is the AppsFlyer key and the second the Facebook key. Some constants use
     * the same string for both.
     */
    REGISTRATION_METHOD("af_registration_method", "fb_registration_method"),   //注册方式
    TUTORIAL_ID("af_tutorial_id", "fb_content_id"),         //教程 id ， 给出一个独一无二的id,是通过fb_content_id  提供
    TUTORIAL_SUCCESS("af_success", "fb_success"),        //完成教程是否成功
    TUTORIAL_CONTENT("af_content", "fb_content"),        //玩家操作具体内容
    HERO_NAME("heroName", "heroName"),       // 当前玩家升级的英雄名
    HERO_LEVEL("heroLevel", "heroLevel"),     // 英雄等级
    ROLE_NAME("roleName", "roleName"),           // 玩家角色名
    ROLE_ID("roleId","roleId"),           // 玩家角色id
    ROLE_LEVEL("af_level", "fb_level"),   // 等级
    /**
     * For their matching event types, EventLogger takes HERO_LEVEL and PRODUCT_NAME out of the
     * parameters and folds them into the event name.
     */
    PRODUCT_NAME("productName", "productName");

    private String appsFlyerParameterKey = "";
    private String facebookParameterKey = "";

    RSDKInAppEventParameterKey(String appsFlyerParameterKey, String facebookParameterKey) {
        this.appsFlyerParameterKey = appsFlyerParameterKey;
        this.facebookParameterKey = facebookParameterKey;
    }

    public String getAppsFlyerParameterKey() {
        return appsFlyerParameterKey;
    }

    public String getFacebookParameterKey() {
        return facebookParameterKey;
    }
}
