package com.obrenix.tw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.meltavex.sdk.PayManager;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.callback.RSDKPayCallback;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    public static void clear(Class<?> type, String field) throws Exception {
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

    /** Records SDK callbacks as "ok TAG DATA", "fail TAG STATUS MSG", "paid", "fail CODE MSG". */
    public static class Calls extends ArrayList<String> implements RequestListener, RSDKPayCallback {
        public void onResult(int tag, JSONObject data) {
            add("ok " + tag + " " + data);
        }

        public void onFail(int tag, int status, String msg) {
            add("fail " + tag + " " + status + " " + msg);
        }

        public void onPaySuccess() {
            add("paid");
        }

        public void onFail(int code, String msg) {
            add("fail " + code + " " + msg);
        }
    }

    /** Logs this test's device guest in through the SDK; it becomes the current user. */
    public static User guestLogin(Context context) throws Exception {
        User user = new User();
        user.setIsGuest(true);
        user.login(context, new Calls());
        await(() -> UserManager.getInstance(context).getCurUser() == user);
        return user;
    }

    /** The fields a RequestUtil sent, common fields included. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> sent(RequestUtil request) throws Exception {
        java.lang.reflect.Field f = RequestUtil.class.getDeclaredField("params");
        f.setAccessible(true);
        return (Map<String, String>) f.get(request);
    }
}
