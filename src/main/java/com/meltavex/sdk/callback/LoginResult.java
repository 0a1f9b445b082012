package com.meltavex.sdk.callback;

/**
 * What a successful login hands to RSDKLoginCallback: the user's token, id and name.
 */
public class LoginResult {

    private String token;
    private String userId;
    private String userName;

    public LoginResult(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
