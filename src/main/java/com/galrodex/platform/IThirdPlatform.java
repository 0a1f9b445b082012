/*
 * Defines the calls that a login and pay platform answers for the bridge: setup, login and logout,
 * pay, event and role reporting, channel lookup, exit, and one hook for each Activity callback.
 * RSDKPlatform, the implementation that ThirdPlatformFactory builds, keeps the Activity from
 * initWithInstance for its later SDK calls, so that call comes first.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A login/pay platform as PlatformInterface calls it.
 */
public interface IThirdPlatform {
    void initWithInstance(Activity activity, Bundle data);

    void initThirdSdk();

    int login();

    int ReLogin();

    boolean quickLogin();

    void GameToPlatformLogout();

    boolean supportSwitchAccount();

    void DealMessage(int type, String message);

    void doSdkPay(String orderId, String productName, String productDesc, int realPrice, float rebateRate, String extra);

    void AnalyzeAction(String type, String data);

    String getChannelID();

    String getChannelName();

    int exitGame();

    void preventIndulge();

    void ContactUs();

    void onStart();

    void onStop();

    void onDestroy();

    void onResume();

    void onPause();

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    /**
     * Returns whether the platform consumed the key; RSDKPlatform always answers false, which
     * leaves the key to the Activity.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
