/*
 * Tests for the RSDK singleton against the test server and the billing client. initWith loads app
 * info that later requests carry. pay orders, buys, consumes and reports, and a purchase that was
 * never consumed is reported before buying again. logBI writes role data to the user's server
 * record. Pay outcomes land in one shared TestSupport.Calls list as strings such as "paid" or
 * "fail <code> <message>".
 */
package com.meltavex.sdk;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;
import com.obrenix.tw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSDKTest {
    private Activity act;
    /**
     * A single callback for every pay() in a test, so entries accumulate in call order and tests
     * index or count them.
     */
    private final TestSupport.Calls calls = new TestSupport.Calls();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the SKU varies; the user "u1", amount, currency and payload are fixed for every order.
     */
    private void pay(String sku) {
        RSDK.getInstance().pay(act, "u1", 0.99, "USD", sku, "payload", calls);
    }

    @Test
    public void initFetchesAppAndLaterRequestsCarryItsId() throws Exception {
        // Clears AppInfo's static "appInfo" field first, so the awaited app ID can only come from
        // this initWith call.
        TestSupport.clear(AppInfo.class, "appInfo");
        RSDK.getInstance().initWith(act, "tw_demo_key", "game");
        await(() -> "10001".equals(AppInfo.getInstance().getAppID()));
        assertEquals(Arrays.asList(PayType.GOOGLE_PLAY), AppInfo.getInstance().getPayTypes());
        // In this test no login happens; the next request carries app_id from the loaded app info
        // and has no token field.
        RequestUtil next = new RequestUtil(act).urlKey(UrlKeys.RSDK_GET_PRODUCT);
        next.go(null);
        assertEquals("10001", TestSupport.sent(next).get("app_id"));
        assertFalse(TestSupport.sent(next).containsKey("token"));
    }

    @Test
    public void payOrdersBuysConsumesAndReports() throws Exception {
        TestSupport.guestLogin(act);
        BillingClient.registerProduct("gem_60", 990000, "USD");
        BillingClient.approveNextPurchase();
        // The server's paid-order count is read before paying, so the check is relative to
        // whatever earlier tests left.
        int paid = server.paidOrders();
        pay("gem_60");
        await(() -> calls.contains("paid"));
        assertEquals(paid + 1, server.paidOrders());
        // A successful purchase logs exactly one af_purchase event.
        assertEquals(1, TestSupport.logs("AppsFlyer", "trackEvent af_purchase").size());
        // Consumed: without approval the next try is a plain cancel, not "already owned".
        pay("gem_60");
        await(() -> calls.size() == 2);
        assertEquals("fail 1 response code 1", calls.get(1));
    }

    @Test
    public void payFailsOnUnknownSkusAndDoesNothingWithoutUser() throws Exception {
        // No user yet: no order and no callback.
        pay("gem_60");
        TestSupport.guestLogin(act);
        pay("no_such_sku");
        await(() -> calls.size() == 1);
        // Known to the server but not to Play.
        pay("gem_300");
        await(() -> calls.size() == 2);
        // An unknown SKU fails with code 1007. A SKU the server knows but the billing client was
        // never told about fails with some other "fail" entry.
        assertEquals("fail 1007 unknown product", calls.get(0));
        assertTrue(calls.get(1).startsWith("fail "));
    }

    @Test
    public void payConsumesAndReportsAnOwnedPurchaseThenBuysAgain() throws Exception {
        TestSupport.guestLogin(act);
        BillingClient.registerProduct("gem_60", 990000, "USD");
        BillingClient.approveNextPurchase();
        // An earlier purchase that nobody consumed.
        BillingClient play = BillingClient.newBuilder(act).setListener((r, p) -> calls.add("old")).build();
        play.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of("gem_60")).build(),
                (r, l) -> play.launchBillingFlow(act, BillingFlowParams.newBuilder().setSkuDetails(l.get(0)).build()));
        await(() -> calls.contains("old"));
        // Approved again so the new pay() can complete a fresh purchase after handling the owned
        // one.
        BillingClient.approveNextPurchase();
        pay("gem_60");
        // Old purchase reported, then the purchase again.
        await(() -> calls.size() == 3);
        // The owned purchase is reported as "paid" first, then the new purchase as "paid". Only
        // one af_purchase event is expected across both.
        assertEquals(Arrays.asList("old", "paid", "paid"), calls);
        assertEquals(1, TestSupport.logs("AppsFlyer", "trackEvent af_purchase").size());
    }

    @Test
    public void logBISendsGameInfoOfCurrentUser() throws Exception {
        String name = TestSupport.guestLogin(act).getUsername();
        // Server name "S1", role ID "g7", level 12 and diamonds "300" land in game_server_name,
        // game_id, game_lv and game_diamond_remain of the current user's record.
        RSDK.getInstance().logBI(act, "Game", "S1", "g7", 12, "300");
        await(() -> "12".equals(server.gameInfo(name).get("game_lv")));
        assertEquals("S1 g7 300", server.gameInfo(name).get("game_server_name") + " "
                + server.gameInfo(name).get("game_id") + " " + server.gameInfo(name).get("game_diamond_remain"));
    }
}
