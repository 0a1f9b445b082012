package com.meltavex.sdk.net;

/**
 * BASE_URL is the host prefix, set by the system property rsdk.base_url where given. The other constants are paths ending in "/", appended by plain
 * concatenation in go(). toString returns the path, so use name() for the constant's name.
 */
public enum  UrlKeys {
    BASE_URL(System.getProperty("rsdk.base_url", "https://sdk-api.example/")),
    RSDK_LOGIN("user/login/"),
    RSDK_GUEST_LOGIN("user/guest_login/"),
    RSDK_FB_LOGIN("user/fb_login/"),
    RSDK_REGISTER("user/register/"),
    RSDK_BIND_ACCOUNT("user/guest_bind/"),
    RSDK_EMAIL_CODE("user/email/code/"),
    RSDK_PHONE_CODE("user/sms/code/"),
    RSDK_EMAIL_VERIFY("user/email/verify_code/"),
    RSDK_PHONE_VERIFY("user/sms/verify_code/"),
    RSDK_CREATE_ORDER("trade/order/"),
    RSDK_GET_APP("trade/get_app/"),
    RSDK_GET_PRODUCT("trade/get_product/"),
    RSDK_PAY_CALLBACK("trade/callback/"),
    RSDK_AGREEMENT("doc/xyjx/"),
    RSDK_LOGBI("user/game_user_info/");


    private final String urlKey;


    private UrlKeys(String key) {
        this.urlKey = key;
    }

    @Override
    public String toString() {
        return this.urlKey;
    }
}
