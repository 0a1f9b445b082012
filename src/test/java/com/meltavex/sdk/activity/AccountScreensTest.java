/*
 * Drives the SDK's account screens through the ScreenSteps helpers: registering, agreement links,
 * quick login, binding mail or phone, password entry and the back button. Tests type into fields,
 * click buttons and check toasts, result codes, whether a screen finishes, and which screen opens
 * next. The test server supplies the answers, such as the last verification code it issued and the
 * errors it returns.
 */
package com.meltavex.sdk.activity;

import static com.meltavex.sdk.activity.BindMailPhoneActivity.CONTACT_INFO_TYPE;
import static com.meltavex.sdk.activity.BindMailPhoneActivity.CONTACT_INFO_USER;
import static com.obrenix.tw.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Spinner;

import com.meltavex.sdk.R;
import com.meltavex.sdk.model.User;
import com.obrenix.tw.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenSteps {

    /**
     * Opens a new registration screen each time, fills the name and both password fields, and
     * submits.
     */
    private void register(String name, String password, String confirm) throws Exception {
        open(intent(RegistActivity.class));
        type(R.id.et_regist_username, name);
        type(R.id.et_regist_password, password);
        type(R.id.et_regist_passwordConfirm, confirm);
        click(R.id.btn_regist_regist);
    }

    /**
     * Clicks the delete button on the spinner row at position 0.
     */
    private void deleteRow(Spinner spinner) {
        spinner.getAdapter().getView(0, null, spinner).findViewById(R.id.bt_itemQuickLogin_delete).performClick();
    }

    /**
     * Builds a bind or unbind screen intent for the given user, with type selecting mail or phone
     * and binding or unbinding.
     */
    private Intent contact(User user, int type) {
        return intent(BindMailPhoneActivity.class).putExtra(CONTACT_INFO_USER, user).putExtra(CONTACT_INFO_TYPE, type);
    }

    /**
     * The toast is reset first so the await sees this request's success toast and not an earlier
     * one. The code typed is the last one the server issued, and the step ends once the screen
     * finishes.
     */
    private void sendAndVerifyCode() throws Exception {
        ShadowToast.reset();
        click(R.id.btn_bindMailPhone_code);
        await(() -> activity.getString(R.string.com_meltavex_code_success).equals(toast()));
        type(R.id.et_bindMailPhone_code, TestSupport.server.lastCode());
        click(R.id.btn_bindMailPhone_codeVerify);
        await(activity::isFinishing);
    }

    @Test
    public void registerChecksPasswordsAndServerAnswer() throws Exception {
        // Mismatched passwords are rejected with a toast before any server answer.
        register("rg_user", "p1", "p2");
        assertEquals(activity.getString(R.string.password_not_equals), toast());
        type(R.id.et_regist_passwordConfirm, "p1");
        click(R.id.btn_regist_regist);
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.register_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Registering the same name again gets the server's "username taken" toast, and the screen
        // stays open.
        register("rg_user", "p1", "p1");
        await(() -> "username taken".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementLinksLoadAgreementPage() throws Exception {
        open(intent(BindAccountActivity.class));
        click(R.id.txt_bindAccount_agreement);
        // The bind-account link opens AgreementActivity. The registration link's page loads the
        // configured base URL followed by "doc/xyjx/".
        assertTrue(next() instanceof AgreementActivity);
        open(intent(RegistActivity.class));
        click(R.id.txt_regist_agreement);
        WebView page = next().findViewById(R.id.wb_agreement_content);
        assertEquals(System.getProperty("rsdk.base_url") + "doc/xyjx/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void quickLoginScreenLogsInSelectedAndDeletes() throws Exception {
        login("ql_a");
        login("ql_b");
        // The current user is cleared so the quick login screen lists both stored users.
        users.setCurUser(null);
        open(intent(QuickLoginActivity.class));
        Spinner spinner = activity.findViewById(R.id.spinner_quickLogin_userList);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // The main looper is idled so the selection is applied before the login button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_quickLogin_login);
        await(activity::isFinishing);
        assertEquals("ql_b", users.getCurUser().getUsername());
        open(intent(QuickLoginActivity.class));
        spinner = activity.findViewById(R.id.spinner_quickLogin_userList);
        click(R.id.spinner_quickLogin_userList);
        // Row 0's view is passed in as the view to reuse for position 1. Deleting through it must
        // remove ql_b, the user at position 1, leaving ql_a.
        View row = spinner.getAdapter().getDropDownView(0, null, spinner);
        spinner.getAdapter().getDropDownView(1, row, spinner).findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        assertEquals("ql_a", users.userList().get(0).getUsername());
        assertFalse(activity.isFinishing());
        // Deleting the last stored user finishes the screen and opens LoginActivity.
        deleteRow(spinner);
        assertTrue(users.userList().isEmpty());
        assertTrue(activity.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void quickLoginScreenRoutesToOtherScreens() throws Exception {
        User user = login("qr_user");
        Activity quick = open(intent(QuickLoginActivity.class));
        click(R.id.btn_quickLogin_bindContactInfo);
        Intent check = shadowOf(quick).getNextStartedActivity();
        // Binding contact info first asks for the current user's password on InputPsdActivity.
        assertEquals("qr_user", ((User) check.getSerializableExtra(InputPsdActivity.COM_RENREN_INPUT_PSD_USER)).getUsername());
        shadowOf(quick).receiveResult(check, Activity.RESULT_OK, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the password result, a dialog offers bind options with phone at position 1.
        // Picking position 0 starts mail binding for the same user ID.
        assertEquals(activity.getString(R.string.bind_phone), dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, 0, 0);
        Intent bind = shadowOf(quick).getNextStartedActivity();
        assertEquals(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL, bind.getIntExtra(CONTACT_INFO_TYPE, 0));
        assertEquals(user.getId(), ((User) bind.getSerializableExtra(CONTACT_INFO_USER)).getId());
        click(R.id.btn_quickLogin_bindContactInfo);
        // A second click starts no screen at once, and the latest dialog is no longer the earlier
        // one.
        assertNull(shadowOf(quick).getNextStartedActivity());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        click(R.id.btn_login_regist);
        // A cancelled registration leaves the quick login screen open.
        shadowOf(quick).receiveResult(shadowOf(quick).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(quick.isFinishing());
        click(R.id.btn_quickLogin_bindAccount);
        // A successful account binding finishes the quick login screen and opens LoginActivity.
        shadowOf(quick).receiveResult(shadowOf(quick).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(quick.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void bindMailPhoneSendsAndVerifiesCode() throws Exception {
        User user = login("bm_user");
        open(contact(user, BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL));
        type(R.id.et_bindMailPhone_contactInfo, "bm@mail.test");
        click(R.id.btn_bindMailPhone_code);
        await(() -> activity.getString(R.string.com_meltavex_code_success).equals(toast()));
        type(R.id.et_bindMailPhone_code, "x");
        click(R.id.btn_bindMailPhone_codeVerify);
        // A wrong code brings the server's "wrong code (1006)" toast and keeps the screen open.
        await(() -> "wrong code (1006)".equals(toast()));
        assertFalse(activity.isFinishing());
        type(R.id.et_bindMailPhone_contactInfo, "bm@mail.test");
        sendAndVerifyCode();
        // signIn shows the bound mail address after verification, and an empty one after the
        // unbind flow below.
        assertEquals("bm@mail.test", signIn(user).getEmail());
        open(contact(user, BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_MAIL));
        sendAndVerifyCode();
        assertEquals("", signIn(user).getEmail());
        // With no type extra and no contact typed, requesting a code gives the format error toast.
        open(intent(BindMailPhoneActivity.class).putExtra(CONTACT_INFO_USER, user));
        click(R.id.btn_bindMailPhone_code);
        assertEquals(activity.getString(R.string.format_error), toast());
    }

    @Test
    public void inputPasswordAcceptsOnlyRightPassword() throws Exception {
        User user = login("ip_user");
        open(intent(InputPsdActivity.class).putExtra(InputPsdActivity.COM_RENREN_INPUT_PSD_USER, user));
        assertEquals("Enter the password of ip_user", text(R.id.tv_inputPsd_tips));
        type(R.id.et_inputPsd, "bad");
        click(R.id.bt_inputPsd_ok);
        // A wrong password shows up only in the request log, and the screen stays open.
        await(() -> !TestSupport.logs("com_meltavex_sdk_request", "wrong password").isEmpty());
        assertFalse(activity.isFinishing());
        // The accepted password here is "pw-" followed by the user name.
        type(R.id.et_inputPsd, "pw-ip_user");
        click(R.id.bt_inputPsd_ok);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backButtonClosesEveryScreen() throws Exception {
        User user = login("bk_user");
        // Each screen, including pay with a product config, must show the back text on its back
        // button and finish when it is clicked.
        for (Intent screen : new Intent[] {intent(ForgotPwdActivity.class), intent(AgreementActivity.class),
                intent(RegistActivity.class), intent(BindAccountActivity.class), intent(QuickLoginActivity.class),
                contact(user, BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_PHONE),
                intent(InputPsdActivity.class).putExtra(InputPsdActivity.COM_RENREN_INPUT_PSD_USER, user),
                intent(PayActivity.class).putExtra(PayActivity.PAYCONFIG, "gem_60")}) {
            open(screen);
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.back), text(R.id.imgbtn_base_back));
            click(R.id.imgbtn_base_back);
            assertTrue(activity.isFinishing());
        }
    }
}
