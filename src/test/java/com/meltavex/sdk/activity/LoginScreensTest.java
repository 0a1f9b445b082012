/*
 * Drives the login screen under Robolectric, starting from a real RSDK.login call, and seeds
 * accounts on the stub server through the ScreenSteps helpers. openLogin captures and builds the
 * screen that call starts, and the tests then act on its views. assertLoggedIn compares the
 * recorded callback with UserManager's current user once the screen finishes.
 */
package com.meltavex.sdk.activity;

import static com.obrenix.tw.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.meltavex.sdk.R;
import com.meltavex.sdk.RSDK;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenSteps {
    /**
     * Callback log in arrival order: a LoginResult on success, or the string "fail" on failure.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Robolectric records the activity RSDK.login starts but does not launch it. So the intent is
     * taken from the host's shadow, checked to target LoginActivity and built here, then stored in
     * activity for the helpers.
     */
    private ActivityController<LoginActivity> openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RSDK.getInstance().login(host, new RSDKLoginCallback() {
            public void onLoginSuccess(LoginResult result) {
                results.add(result);
            }

            public void onFail() {
                results.add("fail");
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = c.get();
        return c;
    }

    /**
     * Requires the first recorded callback to be a LoginResult whose name, token and id match the
     * current user. The id is compared as text, so id 42 must arrive as "42".
     */
    private void assertLoggedIn(String name) throws Exception {
        await(activity::isFinishing);
        User cur = users.getCurUser();
        LoginResult result = (LoginResult) results.get(0);
        assertTrue(cur.getUsername().startsWith(name));
        assertEquals(cur.getUsername(), result.getUserName());
        assertEquals(cur.getToken(), result.getToken());
        assertEquals(String.valueOf(cur.getId()), result.getUserId());
    }

    @Test
    public void loginOpensTabsOnLastUsersPage() throws Exception {
        ActivityController<LoginActivity> c = openLogin();
        TabLayout tabs = activity.findViewById(R.id.tl_login_select);
        ViewPager pager = activity.findViewById(R.id.vp_login_contentView);
        assertEquals("快速登录", tabs.getTabAt(0).getText());
        assertEquals("账号登录", tabs.getTabAt(1).getText());
        assertEquals(0, pager.getCurrentItem());
        login("tab_user");
        // Resuming picks the page again from the last login: page 1 after an account login
        // (tab_user), page 0 after a guest login.
        c.pause().resume();
        assertEquals(1, pager.getCurrentItem());
        login(null);
        c.pause().resume();
        assertEquals(0, pager.getCurrentItem());
        click(R.id.txt_login_forgetPassword);
        assertEquals(ForgotPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickLoginLogsInDeviceGuest() throws Exception {
        openLogin();
        click(R.id.btn_login_quickLogin);
        assertLoggedIn("guest_");
        // The quick-login user is the device's existing guest record, not a new one.
        assertEquals(users.getCurUser().getId(), users.getGuestUser(app().getDeviceID()).getId());
    }

    @Test
    public void accountLoginToastsWrongPasswordThenLogsIn() throws Exception {
        register("acc_user");
        openLogin();
        type(R.id.et_login_username, "acc_user");
        type(R.id.et_login_password, "bad");
        click(R.id.btn_login_login);
        // The toast shows the failure text with a number in parentheses, and the screen stays open
        // for a retry.
        await(() -> "wrong password (1001)".equals(toast()));
        assertFalse(activity.isFinishing());
        type(R.id.et_login_password, "pw-acc_user");
        click(R.id.btn_login_login);
        assertLoggedIn("acc_user");
        assertEquals(users.getCurUser().getToken(), users.getLastLoginUserWithoutGuest().getToken());
    }

    private static List<String> shown(ListAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((User) rows.getItem(i)).getUsername());
        }
        return names;
    }

    @Test
    public void savedAccountsPrefillFilterPickAndDelete() throws Exception {
        // Logs in the guest first, then two accounts, so the prefill below is the latest non-guest
        // account, marten_05.
        login(null);
        login("marlin_77");
        login("marten_05");
        openLogin();
        assertEquals("marten_05", text(R.id.et_login_username));
        assertEquals("pw-marten_05", text(R.id.et_login_password));
        assertEquals(activity.getString(R.string.saved_accounts), text(R.id.btn_login_username_drop));
        AutoCompleteTextView name = activity.findViewById(R.id.et_login_username);
        // This adapter is read once and reused, because typing refilters it in place and later
        // checks see the new rows.
        ListAdapter rows = name.getAdapter();
        // Upper-case "MARL" still finds marlin_77, so matching ignores case.
        type(R.id.et_login_username, "MARL");
        await(() -> shown(rows).equals(List.of("marlin_77")));
        type(R.id.et_login_username, "mart");
        await(() -> shown(rows).equals(List.of("marten_05")));
        click(R.id.btn_login_username_drop);
        await(name::isPopupShowing);
        // The popup list is reached through the private mPopup field so a row can be clicked as a
        // user would.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(name, "mPopup")).getListView();
        list.performItemClick(rows.getView(0, null, list), 0, 0);
        assertEquals("marten_05", text(R.id.et_login_username));
        assertEquals("pw-marten_05", text(R.id.et_login_password));
        type(R.id.et_login_username, "");
        // An empty filter lists both accounts in login order and never the guest.
        await(() -> shown(rows).equals(List.of("marlin_77", "marten_05")));
        type(R.id.et_login_username, "mart");
        await(() -> shown(rows).equals(List.of("marten_05")));
        // Deleting the one filtered row empties the adapter and also removes the account from
        // storage.
        rows.getView(0, null, list).findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        assertEquals(0, rows.getCount());
        List<User> left = users.userListWithoutGuest();
        assertEquals(1, left.size());
        assertEquals("marlin_77", left.get(0).getUsername());
    }

    @Test
    public void bindAccountNeedsGuestAndEqualPasswords() throws Exception {
        openLogin();
        // With no guest on this device, binding only shows a toast and starts nothing.
        click(R.id.btn_login_bindAccount);
        assertEquals(activity.getString(R.string.guest_account_not_found), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        User guest = login(null);
        click(R.id.btn_login_bindAccount);
        // Opens the binding screen; from here on, activity refers to it.
        next();
        type(R.id.et_bindAccount_username, "bound_user");
        type(R.id.et_bindAccount_password, "p1");
        type(R.id.et_bindAccount_passwordConfirm, "p2");
        click(R.id.btn_bindAccount_bindAccount);
        assertEquals(activity.getString(R.string.password_not_equals), toast());
        type(R.id.et_bindAccount_passwordConfirm, "p1");
        click(R.id.btn_bindAccount_bindAccount);
        // Matching passwords finish the screen with RESULT_OK. The guest is then gone and the
        // bound account keeps the guest's id, so the guest becomes the account rather than being
        // replaced.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(users.getGuestUser(app().getDeviceID()));
        User bound = users.userListWithoutGuest().get(0);
        assertEquals("bound_user", bound.getUsername());
        assertEquals(guest.getId(), bound.getId());
    }

    @Test
    public void facebookResultLogsInOrFails() throws Exception {
        // recreate returns a new instance, so activity is reassigned away from the destroyed one.
        activity = openLogin().recreate().get(); // a result after rotation reaches the restored page
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("fail", "fail"), results);
        // Cleared so that assertLoggedIn's results.get(0) finds the LoginResult rather than
        // "fail".
        results.clear();
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-42"));
        assertLoggedIn("fb_");
    }
}
