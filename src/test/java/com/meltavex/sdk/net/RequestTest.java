/*
 * Checks RequestUtil and Request against the stub server. It covers the common fields added to
 * each call, how the server's status splits answers between onResult and onFail, and what HTTP
 * errors and unreachable hosts report and toast. Calls records each callback as one text line, so
 * tests wait on its size and match the text.
 */
package com.meltavex.sdk.net;

import static com.obrenix.tw.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.android.volley.toolbox.Volley;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.User;
import com.obrenix.tw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private Activity act;
    private final TestSupport.Calls calls = new TestSupport.Calls();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bodyIsFormEncodedWithCommonFields() throws Exception {
        // Logs a guest in first so that a token exists for the common fields checked below.
        String token = TestSupport.guestLogin(act).getToken();
        // The server must get the name back intact through the form encoding.
        String name = "a b&c=d?+%" + System.nanoTime();
        User user = new User();
        user.setUsername(name);
        user.setPassword("pw");
        user.register(act, calls);
        await(() -> calls.size() == 1);
        assertTrue(calls.get(0).startsWith("ok "));
        assertEquals(name, user.getUsername());
        ClientAPP app = (ClientAPP) act.getApplication();
        // The advertising ID arrives asynchronously and must be set before the next request is
        // built.
        await(() -> app.getAdvertisingID() != null);
        RequestUtil next = new RequestUtil(act).urlKey(UrlKeys.RSDK_GET_PRODUCT);
        // go with no listener still fills params, which sent reads back by reflection.
        next.go(null);
        Map<String, String> sent = TestSupport.sent(next);
        assertEquals("2", sent.get("os"));
        // TestSupport gives each test its own ANDROID_ID, "device-N", so this value differs per
        // test.
        assertEquals(Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID), sent.get("device_id"));
        assertEquals(token, sent.get("token"));
        assertEquals(app.getAdvertisingID(), sent.get("device_id1"));
    }

    @Test
    public void statusZeroIsResultOtherStatusIsFail() throws Exception {
        // Tag 7 set here comes back in the callback, and status zero gives onResult with the whole
        // data object.
        new RequestUtil(act).urlKey(UrlKeys.RSDK_GET_APP).method(1).tag(7).add("game_key", "tw_demo_key").go(calls);
        await(() -> calls.size() == 1);
        new RequestUtil(act).urlKey(UrlKeys.RSDK_GET_APP).method(1).tag(7).add("game_key", "nope").go(calls);
        await(() -> calls.size() == 2);
        assertTrue(calls.get(0), calls.get(0).matches("ok 7 \\{.*\"app_id\":10001.*"));
        // A nonzero status reaches onFail with that status and the server's message.
        assertEquals("fail 7 1007 unknown game key", calls.get(1));
        // Every request goes through one shared queue, not a new set of dispatcher threads.
        assertSame(ReflectionHelpers.getField(new RequestUtil(act), "mRequestQueue"), ReflectionHelpers.getField(new RequestUtil(act), "mRequestQueue"));
    }

    @Test
    public void httpErrorAndNoAnswerFailAndToast() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Builds a Request directly on its own Volley queue, bypassing RequestUtil. A 404 gives
        // status -1 and a toast naming the HTTP code.
        Volley.newRequestQueue(act).add(new Request(act, 3, 1, UrlKeys.BASE_URL + "nope/", params, calls));
        await(() -> calls.size() == 1);
        assertTrue(calls.get(0).startsWith("fail 3 -1 "));
        assertEquals("Server error 404", ShadowToast.getTextOfLatestToast());
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request below cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Volley.newRequestQueue(act).add(new Request(act, 4, 1, "http://127.0.0.1:" + closed + "/", params, calls));
        await(() -> calls.size() == 2);
        // A failed connection also reports -1, but with a different toast.
        assertTrue(calls.get(1).startsWith("fail 4 -1 "));
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
    }
}
