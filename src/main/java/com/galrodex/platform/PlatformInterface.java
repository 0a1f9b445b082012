/*
 * Static bridge between a Unity game and a pluggable third-party platform SDK. init must run
 * first: it stores the Activity, starts DodSdkEngine, clears cached role data, loads the
 * SdkCfg.bytes asset as JSON once, and builds sPlatform through ThirdPlatformFactory. Most public
 * methods forward to sPlatform when it is non-null and otherwise return a fixed default such as 0,
 * false or "". Platform results flow back to Unity through sendU3dMessage, addressed to the object
 * named by SetListener. DealMessage caches game-side values in sStatisticsData, which the getters
 * read and ClearData resets.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galrodex.thirdPlatform.ThirdPlatformFactory;
import com.galrodex.utils.DodLog;
import com.galrodex.utils.DodSdkEngine;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterface {
	/**
	 * Message codes for DealMessage. Codes 1 to 10, 14, 15 and 19 are cached in sStatisticsData;
	 * 11, 12, 13, 16, 17 and 18 have no case there and only reach the platform's own DealMessage.
	 */
	public class PlatformDealType
	{
		public static final int PDTSetAreaID			=1;
		public static final int PDTSetAreaName		=2;
		public static final int PDTSetRoleID			=3;
		public static final int PDTSetRoleName		=4;
		public static final int PDTSetRoleLevel		=5;
		public static final int PDTSetRoleJob		=6;
		public static final int PDTSetGold			=7;
		public static final int PDTSetYuan			=8;
		public static final int PDTSetCorpName		=9;
		public static final int PDTSetFightVal		=10;
		public static final int PDTCreateRole		=11;
		public static final int PDTEnterGame			=12;
		public static final int PDTUserCenter		=13;
		public static final int PDTSetVipLevel		=14;
		public static final int PDTSetRoleCreateTime	=15;
		public static final int PDTExitGame			=16;
		public static final int PDTSetPayUrl			=17;
		public static final int PDTChargeSuccess		=18;
		public static final int PDTSetGender			=19;

	}

    /**
     * Parsed contents of SdkCfg.bytes. It stays null if the asset is missing or is not valid JSON.
     */
    private static JSONObject mSdkCfgJson = null;
    /**
     * This flag is set before the read is tried, so a failed load is not retried on a later init
     * call.
     */
    private static boolean m_haveInitCfg = false;

    private static Activity mActivity;
    private static String mListenerName;
    /**
     * Package-private so other classes in this package can reach it. It is null when the factory
     * returns null or init has not run.
     */
    static IThirdPlatform sPlatform;
    /**
     * Game-side values pushed in by DealMessage. ClearData wipes them on init and on platform
     * logout.
     */
    private static PlatformStatisticsData sStatisticsData = new PlatformStatisticsData();

    /**
     * Order matters here: role data is cleared and the config is loaded before the platform object
     * is created, so GetDodSdkCfg already answers during create and initWithInstance.
     */
    public static void init(Activity activity, String sdkParam,Bundle data) {
        Log.e("Unity", "init ");

        mActivity = activity;
        DodLog.enableLog(true);
        DodSdkEngine.getInstance().start();
        PlatformConfig.Init(mActivity);
        //设置SDK 参数
        ClearData();
        InitSdkCfg(mActivity);
        PlatformInterface.sPlatform = ThirdPlatformFactory.create();
        if (sPlatform != null) {
            PlatformInterface.sPlatform.initWithInstance(mActivity,data);
        }
    }

    private static void InitSdkCfg(Context context)
    {
        if (m_haveInitCfg)
        {
            return;
        }
        m_haveInitCfg = true;
        // Try-with-resources closes the stream even when parsing throws.
        try (InputStream cfgStream = context.getResources().getAssets().open("SdkCfg.bytes"))
        {
            // Copies one byte at a time into a buffer. toString then decodes the bytes with the
            // default charset.
            ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
            int ch = 0;
            while ((ch = cfgStream.read()) != -1)
            {
                outputstream.write(ch);
            }
            mSdkCfgJson = new JSONObject(outputstream.toString());
        }
        catch (Exception e)
        {
            // Any failure leaves mSdkCfgJson null and is only printed.
            e.printStackTrace();
        }
    }

    public static void initThirdSdk() {
        DodLog.Log("on init thrid sdk");
        if (sPlatform != null) {
            sPlatform.initThirdSdk();
        }
    }

    /**
     * Name of the Unity GameObject that receives every sendU3dMessage call. It should be set
     * before any platform callback fires.
     */
    public static void SetListener(String name) {
        mListenerName = name;
    }

    /**
     * A null msg is sent as an empty string, so Unity always receives a string argument.
     */
    public static void sendU3dMessage(String methodName, JSONObject msg) {
        if (null != msg)
            UnityPlayer.UnitySendMessage(mListenerName, methodName, msg.toString());
        else
            UnityPlayer.UnitySendMessage(mListenerName, methodName, "");

    }

    /**
     * Returns the platform's login result, or 0 when no platform was created.
     */
    public static int doSdkLogin() {
        DodLog.Log("on call sdk login");
        Log.e("Unity", "do sdk login");
        if (sPlatform != null) {
            return sPlatform.login();
        }
        Log.e("Unity", "splatform is null");

        return 0;
    }

    /**
     * Same fallback as doSdkLogin: 0 without a platform.
     */
    public static int ReLogin() {
        if (sPlatform != null) {
            return sPlatform.ReLogin();
        }
        Log.e("Unity", "splatform is null");
        return 0;
    }

    public static void AnalyzeAction(String type, String data) {
        DodLog.Log("on call sdk AnalyzeAction");
        Log.e("Unity", "do sdk AnalyzeAction");
        if (sPlatform != null) {
            sPlatform.AnalyzeAction(type, data);
        } else {
            Log.e("Unity", "splatform is null");
        }
    }

    /**
     * Resets only the cached statistics. Config and platform are left untouched.
     */
    private static void ClearData() {
        DodLog.Log("on clear data");
        sStatisticsData.ClearData();
    }

    public static void onLoginSuccess(JSONObject info) {
        sendU3dMessage("LoginSuccess", info);
    }

    public static void onLoginCancel(JSONObject info) {
        sendU3dMessage("LoginCancel", info);
    }

    public static void onPaySuccess(JSONObject info) {
        sendU3dMessage("onPaySuccess", info);
    }

    public static void onObbFinish(JSONObject info) {
        sendU3dMessage("ObbFinish", info);
    }

    /**
     * The channel goes under the key "type": payChannel 2 sends {"type":2} to onPayCancel.
     */
    public static void onPayCancel(int payChannel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", payChannel);
            sendU3dMessage("onPayCancel", jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is sent as a number. true gives {"showGameExit":1} and false gives
     * {"showGameExit":0}.
     */
    public static void OnPlatformExit(boolean showGameExit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("showGameExit", showGameExit?1:0);
            sendU3dMessage("OnPlatformExit", jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Game-initiated logout. The reverse direction is PlatformToGameLogout.
     */
    public static void GameToPlatformLogout() {
        DodLog.i(DodLog.TAG, "GameToPlatformLogout");
        if (sPlatform != null) {
            sPlatform.GameToPlatformLogout();
        }
    }

    /**
     * Clears cached role data before telling Unity, so the getters no longer return the previous
     * role after the message.
     */
    public static void PlatformToGameLogout() {
        DodLog.i(DodLog.TAG, "PlatformToGameLogout");
        ClearData();
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends a fixed non-empty object rather than null.
            jsonObject.put("test", "test");
            sendU3dMessage("PlatformToGameLogout", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters return whatever DealMessage last stored, or what ClearData left.
     */
    public static String getGender() {
        return sStatisticsData.m_gender;
    }

    public static String getRoleID() {
        return sStatisticsData.m_roleID;
    }

    public static String getAreaID() {
        return sStatisticsData.m_areaID;
    }
    public static String getAreaName() {
        return sStatisticsData.m_areaName;
    }
    public static String getRoleName() {
        return sStatisticsData.m_roleName;
    }
    public static String getLevel() {
        return sStatisticsData.m_roleLevel;
    }
    public static String getRoleJob() {
        return sStatisticsData.m_roleJob;
    }
    public static String getGameGoldBalance() {
        return sStatisticsData.m_gameGoldBalance;
    }
    public static String getFightVal() {
        return sStatisticsData.m_fightVal;
    }
    public static String getRMBVal() {
        return sStatisticsData.m_rmbVal;
    }
    public static String getGameUnionName() {
        return sStatisticsData.m_gameUnionName;
    }
    public static String getVipLv() {
        return sStatisticsData.m_vipLv;
    }
    public static String getRoleCreateTime() {
        return sStatisticsData.m_roleCreateTime;
    }
    /**
     * Looks up the app_name string resource by name at runtime. Returns "" before init. If no such
     * resource exists, getIdentifier yields 0 and getString throws Resources.NotFoundException.
     */
    public static String getAppName() {
    	String local = "";
    	if(mActivity != null)
    	{
    		Resources resources = mActivity.getResources();
    		local = mActivity.getString(resources.getIdentifier("app_name", "string", mActivity.getPackageName()));
    	}

        return local;
    }
    public static String getChannelName() {
        String ret = "";
        if (sPlatform != null) {
            ret =  sPlatform.getChannelName();
        }
        return ret;
    }
    /**
     * Defaults to "0", unlike getChannelName, which defaults to "".
     */
    public static String getChannelID() {
        String ret = "0";
        if (sPlatform != null) {
            ret =  sPlatform.getChannelID();
        }
        return ret;
    }

    /**
     * Returns the platform's exit result, or 0 without a platform.
     */
    public static int ExitGame() {
        int ret = 0;
        if (sPlatform != null) {
            ret =  sPlatform.exitGame();
        }
        return ret;
    }

    /**
     * Arguments pass through unchanged. Nothing happens when no platform exists, and no cancel or
     * failure message is sent to Unity from here.
     */
    public static void doSdkPay(String orderId, String productName, String productDesc, int realPrice, float rebateRate, String extra) {
        if (sPlatform != null) {
            sPlatform.doSdkPay(orderId, productName, productDesc, realPrice, rebateRate, extra);
        }
    }

    public static boolean quickLogin() {
        boolean ret = false;
        if (sPlatform != null) {
            ret =  sPlatform.quickLogin();
        }
        return ret;
    }

    /**
     * The lifecycle hooks below are plain forwards and do nothing before init creates a platform.
     */
    public static void onStart() {
        if (sPlatform != null) {
            sPlatform.onStart();
        }
    }

    public static void onStop() {
        if (sPlatform != null) {
            sPlatform.onStop();
        }
    }

    public static void onDestroy() {
        if (sPlatform != null) {
            sPlatform.onDestroy();
        }
    }

    public static void onResume() {
        if (sPlatform != null) {
            sPlatform.onResume();
        }
    }

    public static void onPause() {
        if (sPlatform != null) {
            sPlatform.onPause();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (sPlatform != null) {
            sPlatform.onConfigurationChanged(newConfig);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (sPlatform != null) {
            sPlatform.onSaveInstanceState(outState);
        }
    }

    /**
     * Lets the platform SDK see results of Activities it started.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sPlatform != null) {
            sPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onBackPressed() {
        if (sPlatform != null) {
            sPlatform.onBackPressed();
        }
    }

    public static void onKeyDown(int keyCode, KeyEvent event) {
        if (sPlatform != null) {
            sPlatform.onKeyDown(keyCode, event);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (sPlatform != null) {
            sPlatform.onNewIntent(intent);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        if (sPlatform != null) {
            sPlatform.onWindowFocusChanged(hasFocus);
        }
    }

    public static void onRestart() {
        if (sPlatform != null) {
            sPlatform.onRestart();
        }
    }
    
    /**
     * Forwards permission results so the platform can continue a pending request.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    	if (sPlatform != null) {
    		sPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * First caches the value for known codes, then always forwards the same code and message to
     * the platform. For example, DealMessage(5, "30") sets m_roleLevel to "30" and then calls
     * sPlatform.DealMessage(5, "30").
     */
    public static void DealMessage(int nType, String message) {
        DodLog.Log("type is " + nType + " mess is " + message);
        // Unknown codes fall through the switch without error and are still forwarded.
        switch (nType)
        {
        case PlatformDealType.PDTSetAreaID:
            sStatisticsData.m_areaID = message;
            break;
        case PlatformDealType.PDTSetAreaName:
            sStatisticsData.m_areaName = message;
            break;
        case PlatformDealType.PDTSetGender:
            sStatisticsData.m_gender = message;
            break;
        case PlatformDealType.PDTSetGold:
            sStatisticsData.m_gameGoldBalance = message;
            break;
        case PlatformDealType.PDTSetCorpName:
            sStatisticsData.m_gameUnionName = message;
            break;
        case PlatformDealType.PDTSetRoleCreateTime:
            sStatisticsData.m_roleCreateTime = message;
            break;
        case PlatformDealType.PDTSetVipLevel:
            sStatisticsData.m_vipLv = message;
            break;
        case PlatformDealType.PDTSetFightVal:
            sStatisticsData.m_fightVal = message;
            break;
        case PlatformDealType.PDTSetRoleID:
            sStatisticsData.m_roleID = message;
            break;
        case PlatformDealType.PDTSetRoleLevel:
            sStatisticsData.m_roleLevel = message;
            break;
        case PlatformDealType.PDTSetRoleJob:
            sStatisticsData.m_roleJob = message;
            break;
        case PlatformDealType.PDTSetRoleName:
            sStatisticsData.m_roleName = message;
            break;
        case PlatformDealType.PDTSetYuan:
            sStatisticsData.m_rmbVal = message;
            break;
        }

        if (sPlatform != null) {
            sPlatform.DealMessage(nType, message);
        }
    }
    
    public static void PreventIndulge(){
    	if (sPlatform != null) {
    		sPlatform.preventIndulge();
        }
    }
    
    public static void ContactUs(){
    	if (sPlatform != null) {
    		sPlatform.ContactUs();
        }
    }
    
    /**
     * Returns false when no platform exists.
     */
    public static boolean supportSwitchAccount(){
    	 boolean ret = false;
         if (sPlatform != null) {
             ret =  sPlatform.supportSwitchAccount();
         }
         return ret;
    }

    /**
     * Returns "" in three cases: when the config never loaded, when the key is absent, or when
     * getString throws.
     */
    public static String GetDodSdkCfg(String key) {
        // has() is checked first, because getString throws for a missing key.
        if (mSdkCfgJson != null && mSdkCfgJson.has(key)) {
            try {
                return mSdkCfgJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Throws IllegalStateException when DodSdkEngine has no API handler, which the message ties to
     * init not having run.
     */
    static void checkInit() {
        if (DodSdkEngine.getDodApiHandler() == null) {
            throw new IllegalStateException("please invoke PlatformInterface.init() first");
        }
    }
    
    /**
     * Returns the shared object itself, which may be null. Changes made by a caller are seen by
     * GetDodSdkCfg.
     */
    public static JSONObject GetDodSdkCfgJson()
    {
    	return mSdkCfgJson;
    }

}
