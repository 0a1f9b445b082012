/*
 * Adapts the RSDK SDK to the IThirdPlatform calls the bridge makes: login, quick guest login,
 * logout, pay, event logging and role reporting. initWithInstance must run first, because it keeps
 * the Activity that every later SDK call uses and hands the SDK the game key and business type.
 * Results from both login paths arrive in one shared callback, which turns them into JSON or a
 * cancel for PlatformInterface. Pay depends on the SDK's current user, which a successful login
 * sets and GameToPlatformLogout clears.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utils.DodLog;
import com.galrodex.utils.ObjectUtil;
import com.meltavex.sdk.EventLogger;
import com.meltavex.sdk.RSDK;
import com.meltavex.sdk.RSDKInAppEventParameterKey;
import com.meltavex.sdk.RSDKInAppEventType;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.callback.RSDKPayCallback;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's third platform: the SDK in com.meltavex.sdk (RSDK). What the SDK has no part for does
 * nothing here.
 */
public class RSDKPlatform implements IThirdPlatform {

    /**
     * Set by initWithInstance and used for every SDK call, so each other method needs that call
     * first.
     */
    private Activity mActivity;

    /**
     * One callback shared by login and quickLogin, so both paths report to the game the same way.
     */
    private final RSDKLoginCallback mLoginCallback = new RSDKLoginCallback() {
        @Override
        public void onLoginSuccess(LoginResult loginResult) {
            try {
                JSONObject info = new JSONObject();
                info.put("token", loginResult.getToken());
                info.put("userId", loginResult.getUserId());
                // userName may be null, since LoginResult's constructor leaves it unset;
                // JSONObject.put then drops the key instead of storing it.
                info.put("userName", loginResult.getUserName());
                PlatformInterface.onLoginSuccess(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail() {
            // A failed login reaches the game as a cancel with no data.
            PlatformInterface.onLoginCancel(null);
        }
    };

    @Override
    public void initWithInstance(Activity activity, Bundle data) {
        mActivity = activity;
        // game_key and business_type come from the bridge's SDK config.
        RSDK.getInstance().initWith(activity, PlatformInterface.GetDodSdkCfg("game_key"),
                PlatformInterface.GetDodSdkCfg("business_type"));
    }

    @Override
    public int login() {
        RSDK.getInstance().login(mActivity, mLoginCallback);
        // Returns 1 once the SDK's login is started; the outcome arrives later through
        // mLoginCallback.
        return 1;
    }

    @Override
    public int ReLogin() {
        // Clears the current user and tells the game it logged out before login starts again.
        GameToPlatformLogout();
        return login();
    }

    /**
     * Logs the device's guest in with no screen, as the SDK's quick-login page does; the result
     * reaches Unity through the same login callback.
     */
    @Override
    public boolean quickLogin() {
        // The application must be a ClientAPP, or this cast throws ClassCastException.
        ClientAPP app = (ClientAPP) mActivity.getApplicationContext();
        // Set before user.login, since User.login reports success through the app's callback; that
        // is why the listener's onResult is left empty.
        app.setLoginCallback(mLoginCallback);
        // Reuses the stored guest for this device if there is one; otherwise it starts a new user
        // with only the device id.
        User user = UserManager.getInstance(mActivity).getGuestUser(app.getDeviceID());
        if (user == null) {
            user = new User();
            user.setDeviceID(app.getDeviceID());
        }
        user.setIsGuest(true);
        user.login(mActivity, new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject response) {
            }

            @Override
            public void onFail(int tag, int status, String msg) {
                // Failures do not pass through the app's callback, so they are forwarded here.
                mLoginCallback.onFail();
            }
        });
        // True only means the request was sent, not that login succeeded.
        return true;
    }

    @Override
    public void GameToPlatformLogout() {
        // Clearing the current user makes later doSdkPay calls return without paying until the
        // next login.
        UserManager.getInstance(mActivity).setCurUser(null);
        PlatformInterface.PlatformToGameLogout();
    }

    @Override
    public boolean supportSwitchAccount() {
        return true;
    }

    @Override
    public void DealMessage(int type, String message) {
        // Only entering the game is reported; other message types are ignored.
        if (type == PlatformInterface.PlatformDealType.PDTEnterGame) {
            String level = PlatformInterface.getLevel();
            // An empty level counts as 0; otherwise it is parsed, so "35" becomes 35L.
            RSDK.getInstance().logBI(mActivity, PlatformInterface.getAppName(), PlatformInterface.getAreaName(),
                    PlatformInterface.getRoleID(), ObjectUtil.isEmpty(level) ? 0 : Long.parseLong(level),
                    PlatformInterface.getGameGoldBalance());
        }
    }

    @Override
    public void doSdkPay(final String orderId, String productName, String productDesc, int realPrice, float rebateRate, String extra) {
        User user = UserManager.getInstance(mActivity).getCurUser();
        // Without a logged-in user nothing happens, and no pay callback reaches the game.
        if (user == null) {
            return;
        }
        // The user's numeric id is sent as text, with realPrice as the amount and the currency
        // taken from the bridge config.
        RSDK.getInstance().pay(mActivity, String.valueOf(user.getId()), realPrice, PlatformInterface.GetDodSdkCfg("currency"),
                productName, orderId, new RSDKPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        try {
                            PlatformInterface.onPaySuccess(new JSONObject().put("orderId", orderId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Every failure reports a cancel for the Google Play pay type, whatever
                        // code or message the SDK gave.
                        PlatformInterface.onPayCancel(PayType.GOOGLE_PLAY.getID());
                    }
                });
    }

    /**
     * data is a JSON object whose keys are RSDKInAppEventParameterKey names.
     */
    @Override
    public void AnalyzeAction(String type, String data) {
        // Each key must be the exact name of a RSDKInAppEventParameterKey constant, or valueOf
        // throws IllegalArgumentException. The type must likewise name an RSDKInAppEventType
        // constant.
        Map<RSDKInAppEventParameterKey, Object> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(RSDKInAppEventParameterKey.valueOf(key), json.get(key));
            }
        } catch (JSONException e) {
            // Bad JSON is only logged; the event is still sent with whatever parameters were read
            // before the error.
            DodLog.e(DodLog.TAG, e.getMessage());
        }
        EventLogger.getInstance().logEvent(mActivity, RSDKInAppEventType.valueOf(type), params);
    }

    @Override
    public String getChannelID() {
        return PlatformConfig.getChannelID();
    }

    @Override
    public String getChannelName() {
        return PlatformConfig.getChannelName();
    }

    /**
     * The SDK has no exit dialog of its own, so the game shows its own.
     */
    @Override
    public int exitGame() {
        PlatformInterface.OnPlatformExit(true);
        return 0;
    }

    /**
     * Empty: the SDK is set up in initWithInstance.
     */
    @Override
    public void initThirdSdk() {
    }

    @Override
    public void preventIndulge() {
    }

    @Override
    public void ContactUs() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // false leaves every key to the Activity's own handling.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
