/*
 * Tells the host that login failed, or that it succeeded, along with its result.
 */
package com.meltavex.sdk.callback;

public interface RSDKLoginCallback {
    void onFail();
    void onLoginSuccess(LoginResult loginResult);
}
