/*
 * Process-wide object that sets up shared services at startup. onCreate opens the greenDAO
 * database into one DaoSession, then starts AppsFlyer tracking and activates Facebook app events
 * if that SDK is already initialized. Screens reach it through getApp() casts to read the device
 * id, the advertising id, the DAO session and the login callback that a host registers and the
 * login screens invoke.
 */
package com.meltavex.sdk.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.model.DaoMaster;
import com.meltavex.sdk.model.DaoSession;

import org.greenrobot.greendao.database.Database;

public class ClientAPP extends Application {


    /**
     * Created once in onCreate and shared by every caller of getDaoSession; it is null until
     * onCreate has run.
     */
    private DaoSession daoSession;

    private String afDevKey = "YOUR_APPSFLYER_DEV_KEY";
    private RSDKLoginCallback loginCallback;

    /**
     * Cached when the background lookup finishes; it stays null while the lookup is pending or
     * after a lookup fails.
     */
    private String advertisingID = null;

    @Override
    public void onCreate() {
        super.onCreate();
        initGreenDao();
        startAfTracking();
    }

    private void initGreenDao() {
        // 升级数据库版本时保留已存账号，不删表
        DaoMaster.OpenHelper openHelper = new DaoMaster.OpenHelper(this, "RSDK-DB") {};
        Database db = openHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    private void startAfTracking() {
        // init must come before startTracking so that tracking starts with the configured key.
        AppsFlyerLib.getInstance().init(afDevKey, null, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(this);
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAdvertisingID() {
        if (advertisingID != null) {
            return advertisingID;
        } else {
            // 异步获取广告 ID，结果在下次调用时可用
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // This call blocks on Play services, which is why it runs in
                        // doInBackground and not on the main thread.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ClientAPP.this);
                        return adInfo.getId();
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String id) {
                    // onPostExecute runs on the main thread. A null id from a failed lookup leaves
                    // the cache empty, so the next call starts another lookup.
                    advertisingID = id;
                }
            }.execute();

            return advertisingID;
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }


    private SharedPreferences getSp() {
        // All preferences live in one private file named "RSDKConfig".
        return getSharedPreferences("RSDKConfig", MODE_PRIVATE);
    }

    public RSDKLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(RSDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
}
