/*
 * Static helpers that read device and environment details: the process name for a pid, IMEI,
 * Android ID, the Wi-Fi MAC address and the default WebView user agent. The MAC lookup chains
 * three strategies: interface enumeration, a direct wlan0 lookup, and reading sysfs through a
 * shell command with an eth0 file fallback. Each strategy runs only when the previous one gives an
 * empty result. The IMEI and MAC readers catch exceptions and return null, an empty string or a
 * partial result instead of throwing.
 */
package com.galrodex.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CommonUtil {
    /**
     * Scans the running processes for the matching pid. Returns null when the service or the list
     * is unavailable, or when no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo runningApp : runningApps) {
            if (runningApp != null && runningApp.pid == pid) {
                return runningApp.processName;
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Picks the API by SDK level: getImei on O and later, the slot-0 getDeviceId(int)
                // from M, and the no-argument getDeviceId below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return tm.getImei();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return tm.getDeviceId(0);
                } else {
                    return tm.getDeviceId();
                }
            }
        } catch (Exception exception) {
            // A failure such as a SecurityException when the phone permission is absent is logged,
            // and the method falls through to the empty string. A null TelephonyManager also
            // yields the empty string.
            DodLog.e("unity", exception.getMessage());
        }
        return "";
    }

    public static String getAndroid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalMacAddressForAndroid6(Context context) {
        // Tries the readers in the order 1, 3, 2, each only if ObjectUtil.isEmpty judges the
        // previous result empty. The last result is returned as is, even if it is empty.
        String macAddress = getMacAddress1();
        if (ObjectUtil.isEmpty(macAddress)) {
            macAddress = getMacAddress3();
        }
        if (ObjectUtil.isEmpty(macAddress)) {
            macAddress = getMacAddress2();
        }
        return macAddress;
    }

    public static String getMacAddress1() {
        String wlanMac = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                if (networkInterface == null) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                int l = mac.length;
                for (int i = 0; i < l; i++) {
                    // %02X prints a byte as unsigned, so bytes {0x0A, -1} give "0A:FF:", which
                    // becomes "0A:FF" once the trailing colon is removed.
                    buf.append(String.format("%02X:", mac[i]));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1); // 去掉最后一个冒号
                }
                // Every interface's address is formatted, but only wlan0's is kept, so the result
                // is null when wlan0 has no hardware address.
                if (networkInterface.getName().equals("wlan0")) {
                    wlanMac = buf.toString();
                }
            }
            return wlanMac;
        } catch (Exception ex) {
            // On an exception, including a null interface enumeration, whatever wlan0 value was
            // found so far is returned.
            return wlanMac;
        }
    }

    public static String getMacAddress3() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface != null) {
                StringBuilder buf = new StringBuilder();
                // A null hardware address throws inside the loop, and an empty one makes
                // substring(0, -1) throw. Both cases end in the catch and return null.
                for (byte b : networkInterface.getHardwareAddress()) {
                    buf.append(String.format("%02X:", b));
                }
                return buf.substring(0, buf.length() - 1); // 去掉最后一个冒号
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getMacAddress2() {
        String str = "";
        String macAddress = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Only the first output line is used, trimmed. The loop ends at that line or at the
            // end of the stream.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macAddress = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();

            if (!ObjectUtil.isEmpty(macAddress)) {
                return macAddress;
            } else {
                try {
                    // If wlan0 gave nothing, the eth0 file is uppercased and cut to 17 characters,
                    // the length of six two-digit hex bytes with five colons, which drops any
                    // trailing newline. Any failure here returns an empty string.
                    return loadFileAsString("/sys/class/net/eth0/address").toUpperCase(Locale.getDefault()).substring(0, 17);
                } catch (Exception ex) {
                    return "";
                }
            }
        } catch (Exception ex) {
            // If starting or reading the command fails, the value read so far is returned. That
            // value is empty unless the failure happened after the first line was read.
            return macAddress;
        }
    }

    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reads 4096-character chunks until read returns -1 and joins them. The reader is left open
     * for the caller to close.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String getUa(Context context) {
        String userAgent = "";
        // From JELLY_BEAN_MR1 the default user agent is read statically. Older releases need a
        // WebView instance to read it from its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            WebView webview = new WebView(context);
            WebSettings settings = webview.getSettings();
            userAgent = settings.getUserAgentString();
        }
        return userAgent;
    }
}
