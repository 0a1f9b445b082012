/*
 * Routes login results by request code but takes the user id from a user_id extra, unlike the SDK,
 * which parses its own login result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook's CallbackManager: hands the login activity result (request code 64206)
 * to the callback LoginManager registered on it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new LoginCallbackManager();
        }
    }

    /** The implementation Factory returns; LoginManager.registerCallback sets its callback. */
    class LoginCallbackManager implements CallbackManager {
        static final int LOGIN_REQUEST_CODE = 64206;
        public FacebookCallback<LoginResult> loginCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (loginCallback == null) {
                return true;
            }
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_OK && userId != null) {
                loginCallback.onSuccess(new LoginResult(new AccessToken(userId)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                loginCallback.onCancel();
            } else {
                loginCallback.onError(new FacebookException("Login failed, result code " + resultCode));
            }
            return true;
        }
    }
}
