package com.obrenix.tw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.meltavex.sdk.PayManager;
import com.meltavex.sdk.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/** Starts the stub server once, points the SDK at it and clears the SDK's per-app singletons. */
public final class TestSupport {
    public static SdkServer server;
    private static int devices;

    public static void setUp() throws Exception {
        if (server == null) {
            server = new SdkServer(0);
            server.start();
            System.setProperty("rsdk.base_url", "http://127.0.0.1:" + server.getPort() + "/");
        }
        clear(UserManager.class, "userManager");
        clear(PayManager.class, "payManager");
        BillingClient.reset();
        // Each test is a new device, so the server's guests of other tests stay apart.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + ++devices);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The log lines of tag that contain text. */
    public static List<String> logs(String tag, String text) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** What Unity received under method, as the Unity stand-in logs it. */
    public static List<String> unity(String method) {
        return logs("Unity", "UnitySendMessage Game " + method + " ");
    }
}
