/*
 * Stores login callbacks; empty logOut, unlike the SDK's, clears nothing.
 */
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/** Stand-in for Facebook's LoginManager: registers the login callback on a CallbackManager. */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.LoginCallbackManager) callbackManager).loginCallback = callback;
    }
}
