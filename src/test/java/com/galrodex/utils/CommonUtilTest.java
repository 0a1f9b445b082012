/*
 * Robolectric tests for CommonUtil's device and file helpers. The tests seed shadowed system
 * services with known values and compare what the helpers read back. File reading is checked with
 * text longer than one chunk. The MAC lookup is compared against the host's own eth0 file when
 * that file exists.
 */
package com.galrodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceLookUps() throws Exception {
        // One process, PID 42. Looking up PID 42 returns its name, and looking up PID 43, which
        // has no entry, returns null.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.obrenix.tw:game", 42, null);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game));
        assertEquals("com.obrenix.tw:game", CommonUtil.getProcessName(context, 42));
        assertNull(CommonUtil.getProcessName(context, 43));

        // The IMEI is read back from the shadowed TelephonyManager unchanged.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("356938035643809", CommonUtil.getImei(context));

        // getAndroid returns the ANDROID_ID stored in Settings.Secure.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", CommonUtil.getAndroid(context));
        // The user-agent string is only required to be non-empty, since its content depends on the
        // runtime.
        assertFalse(CommonUtil.getUa(context).isEmpty());
    }

    @Test
    public void readsFilesAndReadersPastOneChunk() throws Exception {
        // 5000 characters ending in 'y', so a reader that dropped or repeated a later buffer would
        // not return the same string.
        char[] text = new char[5000];
        Arrays.fill(text, 'x');
        text[4999] = 'y';
        File file = File.createTempFile("text", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        assertEquals(new String(text), CommonUtil.loadFileAsString(file.getPath()));
        assertEquals("ab", CommonUtil.loadReaderAsString(new StringReader("ab")));
    }

    /** This kind of machine has no wlan0, so the address falls back to eth0's file, or "" without one. */
    @Test
    public void macAddressFallsBackToEth0File() throws Exception {
        // Both of these lookups yield null in this environment.
        assertNull(CommonUtil.getMacAddress1());
        assertNull(CommonUtil.getMacAddress3());
        String expected = "";
        if (new File("/sys/class/net/eth0/address").exists()) {
            // A MAC address file holds six hex pairs and five colons, 17 characters, upper-cased
            // here to match the helper's output.
            expected = new String(Files.readAllBytes(Paths.get("/sys/class/net/eth0/address"))).toUpperCase(Locale.getDefault()).substring(0, 17);
        }
        assertEquals(expected, CommonUtil.getLocalMacAddressForAndroid6(context));
    }
}
