/*
 * Robolectric tests for PlatformInterface, the static bridge between the Unity player activity and
 * the SDK. Each test starts DodUnityPlayerActivity from the package's launch intent and registers
 * "Game" as the listener. It then drives config loading, login, logout, role data, payment,
 * analytics, lifecycle forwarding and the answers given when no platform is set. Results are
 * checked through the messages collected by TestSupport.unity(name), records on TestSupport.server
 * and log lines. recorder() replaces the static sPlatform with a proxy that logs each forwarded
 * call together with the role ID stored at that moment, so tests can check what is forwarded and
 * in what order relative to stored state.
 */
package com.galrodex.platform;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.logs;
import static com.obrenix.tw.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.LoginActivity;
import com.meltavex.sdk.model.AppInfo;
import com.obrenix.tw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
    /**
     * Kept alongside the activity so the lifecycle test can step it through pause, stop, restart,
     * start and resume.
     */
    private ActivityController<DodUnityPlayerActivity> controller;
    private DodUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The package's launch intent is looked up through a throwaway Activity's PackageManager.
        // The first test asserts that it resolves to DodUnityPlayerActivity, so the activity
        // starts the way a launcher would start it.
        Intent launch = Robolectric.buildActivity(Activity.class).get().getPackageManager()
                .getLaunchIntentForPackage("com.obrenix.tw");
        // setup() takes the activity through create, start and resume before any test body runs.
        controller = Robolectric.buildActivity(DodUnityPlayerActivity.class, launch).setup();
        activity = controller.get();
        PlatformInterface.SetListener("Game");
    }

    /**
     * Returns the name of the user that quick login made current, for tests that match it against
     * a payload or a server record. It fails at once if quickLogin() answers false, and otherwise
     * waits until exactly one LoginSuccess message is collected.
     */
    private String quickLogin() throws Exception {
        assertTrue(PlatformInterface.quickLogin());
        await(() -> unity("LoginSuccess").size() == 1);
        return UserManager.getInstance(activity).getCurUser().getUsername();
    }

    /** A platform that records the calls it gets, with what the role getter says at that time. */
    private IThirdPlatform recorder(List<String> calls) {
        // Each call on the proxy appends "methodName roleID", with getRoleID() read at call time.
        // An entry such as "DealMessage r9" therefore shows the role ID PlatformInterface had
        // already stored when it forwarded the call.
        return (IThirdPlatform) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IThirdPlatform.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + PlatformInterface.getRoleID());
                    Class<?> type = method.getReturnType();
                    // Defaults matched to the return type: 0 for int, false for boolean, null
                    // otherwise. Returning null for a primitive return type from a dynamic proxy
                    // would throw a NullPointerException on unboxing.
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });
    }

    @Test
    public void startLoadsConfigAndInitialisesSdk() throws Exception {
        assertEquals("com.galrodex.unityplayer.DodUnityPlayerActivity",
                activity.getIntent().getComponent().getClassName());
        // After checkInit, a configured key returns its value and an unknown key returns "" rather
        // than null.
        PlatformInterface.checkInit();
        assertEquals("tw_demo_key", PlatformInterface.GetDodSdkCfg("game_key"));
        assertEquals("", PlatformInterface.GetDodSdkCfg("no_such_key"));
        assertEquals("USD", PlatformInterface.GetDodSdkCfgJson().getString("currency"));
        // The app ID is filled in asynchronously after start, so it is polled instead of read
        // once.
        await(() -> "10001".equals(AppInfo.getInstance().getAppID()));
    }

    @Test
    public void sdkLoginScreenSendsLoginSuccessOrCancel() throws Exception {
        // doSdkLogin answers 1 and starts LoginActivity. Robolectric does not launch that activity
        // by itself, so the test builds it from the captured intent and clicks its quick-login
        // button.
        assertEquals(1, PlatformInterface.doSdkLogin());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        login.findViewById(R.id.btn_login_quickLogin).performClick();
        await(() -> unity("LoginSuccess").size() == 1);
        String sent = unity("LoginSuccess").get(0);
        // The payload must carry a token, a user ID and a userName starting with "guest_". The
        // payload is also the assertion message, so a failure prints it.
        assertTrue(sent, sent.contains("\"token\":\"") && sent.contains("\"userId\":\"") && sent.contains("\"userName\":\"guest_"));

        // A Facebook sign-in that is cancelled fails the login.
        shadowOf(login).callOnActivityResult(64206, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, unity("LoginCancel").size());
    }

    @Test
    public void quickLoginSendsLoginSuccess() throws Exception {
        String name = quickLogin();
        // The user name held by UserManager must equal the userName field of the LoginSuccess
        // payload.
        assertTrue(unity("LoginSuccess").get(0).contains("\"userName\":\"" + name + "\""));
    }

    @Test
    public void logoutClearsUserAndRoleDataAndReLoginOpensLogin() throws Exception {
        quickLogin();
        // A role ID is stored before logout so the test can show that logout clears it.
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetRoleID, "r1");
        PlatformInterface.GameToPlatformLogout();
        assertEquals(null, UserManager.getInstance(activity).getCurUser());
        assertEquals("", PlatformInterface.getRoleID());
        assertEquals(1, unity("PlatformToGameLogout").size());
        assertTrue(PlatformInterface.supportSwitchAccount());

        // ReLogin answers 1 and sends another PlatformToGameLogout, making two with the earlier
        // logout, then opens LoginActivity.
        assertEquals(1, PlatformInterface.ReLogin());
        assertEquals(2, unity("PlatformToGameLogout").size());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterGameReportsRoleToServer() throws Exception {
        String name = quickLogin();
        // Role data is set one field at a time; only PDTEnterGame, with an empty payload, makes
        // the server record appear under the user name.
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetRoleID, "role-7");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetAreaName, "Area 2");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetRoleLevel, "12");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetGold, "300");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTEnterGame, "");
        // The report is asynchronous, so the test waits for game_lv and then reads the other
        // fields. game_name carries the app name, not a value set through DealMessage.
        await(() -> "12".equals(TestSupport.server.gameInfo(name).get("game_lv")));
        assertEquals("role-7", TestSupport.server.gameInfo(name).get("game_id"));
        assertEquals("Area 2", TestSupport.server.gameInfo(name).get("game_server_name"));
        assertEquals("Obrenix", TestSupport.server.gameInfo(name).get("game_name"));
        assertEquals("300", TestSupport.server.gameInfo(name).get("game_diamond_remain"));
    }

    @Test
    public void dealMessageStoresBeforeItForwards() {
        List<String> calls = new ArrayList<>();
        PlatformInterface.sPlatform = recorder(calls);
        // Both recorded calls already see "r9". This shows that DealMessage stores the role ID
        // before forwarding, and that the later PDTChargeSuccess leaves it unchanged.
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetRoleID, "r9");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTChargeSuccess, "x");
        assertEquals("[DealMessage r9, DealMessage r9]", calls.toString());
    }

    @Test
    public void payRunsGooglePlayForTheLoggedInUser() throws Exception {
        quickLogin();
        // The product is registered and only the next purchase is approved, so order-2 further
        // down goes unapproved.
        BillingClient.registerProduct("gem_60", 990000, "USD");
        BillingClient.approveNextPurchase();
        PlatformInterface.doSdkPay("order-1", "gem_60", "60 Gems", 1, 0f, "");
        await(() -> unity("onPaySuccess").size() == 1);
        // The success message must name the order ID that was passed to doSdkPay.
        assertTrue(unity("onPaySuccess").get(0).contains("order-1"));

        // Unpaid: the store answers the user cancelled.
        PlatformInterface.doSdkPay("order-2", "gem_60", "60 Gems", 1, 0f, "");
        await(() -> unity("onPayCancel").size() == 1);
        // The cancel message ends with the JSON {"type":1}.
        assertTrue(unity("onPayCancel").get(0).endsWith("{\"type\":1}"));
    }

    @Test
    public void analyzeActionLogsEvent() {
        // One AnalyzeAction call yields exactly one AppsFlyer event and one AppEventsLogger event.
        // ROLE_LEVEL becomes fb_level as an Integer and ROLE_NAME becomes roleName as a String.
        PlatformInterface.AnalyzeAction("LEVEL_ACHIEVED", "{\"ROLE_LEVEL\":3,\"ROLE_NAME\":\"bob\"}");
        assertEquals(1, logs("AppsFlyer", "trackEvent af_level_achieved ").size());
        assertEquals(1, logs("AppEventsLogger", "logEvent fb_mobile_level_achieved {fb_level=3(Integer), roleName=bob(String)}").size());
    }

    @Test
    public void activityAndInputReachThePlatform() {
        List<String> calls = new ArrayList<>();
        PlatformInterface.sPlatform = recorder(calls);
        // Walks the full stop-and-return cycle so each lifecycle callback is forwarded once.
        controller.pause().stop().restart().start().resume();
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        String all = calls.toString();
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onActivityResult",
                "onNewIntent", "onRequestPermissionsResult", "onKeyDown"}) {
            // The trailing space in the match means the recorded entry starts with exactly that
            // method name followed by the role ID separator.
            assertTrue(call, all.contains(call + " "));
        }

        // Volume keys move the music and voice-call volumes and stay here.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Both streams start at 3, so the effect of one key press can be measured against a known
        // value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);

        // Cleared here so that the "[]" check below covers only the volume keys.
        calls.clear();
        // Volume up is consumed (true) and raises both streams. Volume down then brings both back
        // to exactly 3, so one down press undoes one up press.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > 3);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals("[]", calls.toString());

        // Regaining focus hides the bars on the Unity view again.
        activity.onWindowFocusChanged(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of the content view is checked. The mask keeps just the three
        // immersive flags, so any other flags set on the view do not affect the comparison.
        int flags = content.getChildAt(0).getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        // The focus change is the only call forwarded, with an empty role ID because none was set
        // in this test.
        assertEquals("[onWindowFocusChanged ]", calls.toString());
    }

    @Test
    public void appInfoChannelAndExit() {
        assertEquals("Obrenix", PlatformInterface.getAppName());
        // Channel name and ID come from the installed platform; the null-platform test shows the
        // defaults "" and "0" instead.
        assertEquals("official", PlatformInterface.getChannelName());
        assertEquals("1001", PlatformInterface.getChannelID());
        // ExitGame answers 0 and sends OnPlatformExit whose payload asks the game to show its own
        // exit ({"showGameExit":1}).
        assertEquals(0, PlatformInterface.ExitGame());
        assertEquals(1, unity("OnPlatformExit").size());
        assertTrue(unity("OnPlatformExit").get(0).endsWith("{\"showGameExit\":1}"));
        // These three calls have no assertions; the test only requires that they return without
        // throwing.
        PlatformInterface.initThirdSdk();
        PlatformInterface.PreventIndulge();
        PlatformInterface.ContactUs();
    }

    @Test
    public void withoutPlatformCallsAnswerDefaults() {
        // With no platform, each call answers a default: 0, false, "0" or "". DealMessage still
        // stores the VIP level, so storing does not depend on a platform being set.
        PlatformInterface.sPlatform = null;
        assertEquals(0, PlatformInterface.doSdkLogin());
        assertEquals(0, PlatformInterface.ReLogin());
        assertFalse(PlatformInterface.quickLogin());
        assertFalse(PlatformInterface.supportSwitchAccount());
        assertEquals("0", PlatformInterface.getChannelID());
        assertEquals("", PlatformInterface.getChannelName());
        assertEquals(0, PlatformInterface.ExitGame());
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetVipLevel, "5");
        assertEquals("5", PlatformInterface.getVipLv());
    }
}
