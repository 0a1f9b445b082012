/*
 * Reads the channel id and name once from the application's manifest meta-data and serves them to
 * the platform layer. Init must run before the getters return anything but empty strings.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galrodex.utils.DodLog;

/**
 * The app's channel, read from the manifest's application meta-data.
 */
public class PlatformConfig {
    private static String sChannelID = "";
    private static String sChannelName = "";

    public static void Init(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // get plus String.valueOf accepts a number as well as text, so a numeric value 1001
            // becomes "1001"; an absent key gives "null".
            sChannelID = String.valueOf(metaData.get("dod_channel_id"));
            sChannelName = metaData.getString("dod_channel_name");
        } catch (PackageManager.NameNotFoundException e) {
            DodLog.e(DodLog.TAG, e.getMessage());
        }
    }

    public static String getChannelID() {
        return sChannelID;
    }

    public static String getChannelName() {
        return sChannelName;
    }
}
