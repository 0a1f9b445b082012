/*
 * Tests for EventLogger, Util.showToast, UserManager and UserListAdapter's filter. EventLogger is
 * checked for the names, keys and value types it sends to each analytics library. The toast tests
 * check its layout and formatting. UserManager is checked for how it picks guest and most recent
 * users, and the filter for case-insensitive name prefixes. Users are built by a helper so each
 * has a known device ID and activity time.
 */
package com.meltavex.sdk;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.sdk.model.User;
import com.obrenix.tw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private Activity act;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Device ID is "dev-" plus the ID, which guest lookups match on; lastActive decides which user
     * counts as the most recent login.
     */
    private static User user(long id, String name, boolean guest, long lastActive) {
        User u = new User();
        u.setId(id);
        u.setUsername(name);
        u.setDeviceID("dev-" + id);
        u.setIsGuest(guest);
        u.setLastActive(lastActive);
        return u;
    }

    @Test
    public void logEventSendsBothLibrariesTheirNamesAndTypes() {
        // Values of several Java types are mixed, so the log lines show how each type is passed
        // on.
        Map<RSDKInAppEventParameterKey, Object> p = new HashMap<>();
        p.put(RSDKInAppEventParameterKey.HERO_LEVEL, 5);
        p.put(RSDKInAppEventParameterKey.HERO_NAME, "Ayla");
        p.put(RSDKInAppEventParameterKey.ROLE_LEVEL, 3);
        p.put(RSDKInAppEventParameterKey.ROLE_NAME, 1.5);
        p.put(RSDKInAppEventParameterKey.TUTORIAL_CONTENT, 2.5f);
        p.put(RSDKInAppEventParameterKey.ROLE_ID, 7L);
        p.put(RSDKInAppEventParameterKey.TUTORIAL_SUCCESS, true);
        EventLogger.getInstance().logEvent(act, RSDKInAppEventType.HERO_LEVEL_ACHIEVED, p);
        // HERO_LEVEL is folded into the event name (c_hero_level_5) and dropped from the
        // parameters. ROLE_LEVEL and TUTORIAL_CONTENT are renamed to fb_level and fb_content, and
        // ROLE_ID and TUTORIAL_SUCCESS do not appear on the AppEventsLogger line.
        assertEquals("logEvent c_hero_level_5 {fb_content=2.5(Float), fb_level=3(Integer), heroName=Ayla(String), "
                + "roleName=1.5(Double)}", logs("AppEventsLogger", "c_hero_level_").get(0));
        String af = logs("AppsFlyer", "trackEvent c_hero_level_5 {").get(0);
        // AppsFlyer receives every parameter but the hero level, with its own af_ names for level,
        // success and content.
        for (String kv : "af_level=3 roleId=7 af_success=true af_content=2.5 heroName=Ayla roleName=1.5".split(" ")) {
            assertEquals(af, true, af.contains(kv));
        }
        assertEquals(af, false, af.contains("heroLevel"));
        p.clear();
        p.put(RSDKInAppEventParameterKey.PRODUCT_NAME, "gem");
        // PRODUCT_NAME is appended to the event name (c_first_purchase_gem), leaving both
        // libraries an empty parameter set.
        EventLogger.getInstance().logEvent(act, RSDKInAppEventType.FIRST_PURCHASE, p);
        assertEquals(Arrays.asList("trackEvent c_first_purchase_gem {}"), logs("AppsFlyer", "c_first_purchase_"));
        assertEquals(Arrays.asList("logEvent c_first_purchase_gem {}"), logs("AppEventsLogger", "c_first_purchase_"));
    }

    @Test
    public void showToastUsesOwnLayoutForTextAndFormattedResource() {
        Util.showToast(act, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        // The text is placed in the SDK's own toast layout, and the toast is centred.
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.txt_toast_toast)).getText().toString());
        assertEquals(Gravity.CENTER, toast.getGravity());
        // The resource is filled with the message and code, giving "Bad name (1003)".
        Util.showToast(act, R.string.toast_fail, "Bad name", 1003);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_toast);
        assertEquals("Bad name (1003)", text.getText().toString());
    }

    @Test
    public void userStoreFindsGuestLastLoginAndLastNonGuest() {
        UserManager users = UserManager.getInstance(act);
        // An empty store has no last login user and returns null.
        assertNull(users.getLastLoginUser());
        users.saveUser(user(1, "g", true, 300));
        users.saveUser(user(2, "old", false, 100));
        users.saveUser(user(3, "new", false, 200));
        // Guest lookup is by device ID and only matches guests: "dev-2" belongs to a non-guest, so
        // it returns null.
        assertEquals("g", users.getGuestUser("dev-1").getUsername());
        assertNull(users.getGuestUser("dev-2"));
        // Highest lastActive wins: guest "g" at 300 overall, and "new" at 200 over "old" at 100
        // once guests are excluded.
        assertEquals("g", users.getLastLoginUser().getUsername());
        assertEquals("new", users.getLastLoginUserWithoutGuest().getUsername());
    }

    @Test
    public void userFilterMatchesNamePrefixIgnoringCase() throws Exception {
        UserListAdapter adapter = new UserListAdapter(act, Arrays.asList(user(1, "Abby", false, 0),
                user(2, "abe", false, 0), user(3, "Cab", false, 0)));
        // A one-element array lets the lambda write the count; -1 marks "not yet called" while the
        // filter runs asynchronously.
        int[] count = {-1};
        // "aB" matches "Abby" and "abe" regardless of case, but not "Cab", where "ab" is not at
        // the start, so the count is 2.
        adapter.getFilter().filter("aB", c -> count[0] = c);
        await(() -> count[0] == 2);
    }
}
