/*
 * Drives the guest and Facebook login page. Guest login reuses the stored guest User for this
 * device id, or creates one, marks it as guest and logs it in. Account binding opens only when
 * such a guest exists. When the Facebook SDK is initialized, a successful web-view login posts the
 * Facebook user id to the server. The fragment then stores the returned user as current and passes
 * a LoginResult built from the reply to the callback registered on ClientAPP. That flow depends on
 * onActivityResult forwarding results to the CallbackManager.
 */
package com.meltavex.sdk.fragment;

import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.BindAccountActivity;
import com.meltavex.sdk.base.BaseFragment;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment implements RequestListener {
    private static final String TAG = "QuickLoginFragment";
    private CallbackManager callbackManager;

    @Override
    protected int getViewID() {
        return R.layout.pager_login_quick_login;
    }

    @Override
    protected void initData() {
        super.initData();
        if (FacebookSdk.isInitialized()) {
            // WEB_VIEW_ONLY keeps the login inside a web view, and logOut clears any earlier
            // Facebook session so each attempt starts fresh.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    new RequestUtil(getActivity()).urlKey(UrlKeys.RSDK_FB_LOGIN).method(Request.Method.POST)
                            .add("fb_id", loginResult.getAccessToken().getUserId())
                            .go(new RequestListener() {
                                @Override
                                public void onResult(int tag, JSONObject data) {
                                    // The reply becomes the current user, and its token, user_id
                                    // and username fields fill the LoginResult; optString does not
                                    // throw when a field is missing.
                                    UserManager.getInstance(getContext()).setCurUser(User.fromJSON(data));
                                    com.meltavex.sdk.callback.LoginResult result = new com.meltavex.sdk.callback.LoginResult(data.optString("token"), data.optString("user_id"));
                                    result.setUserName(data.optString("username"));

                                    // The host is notified before the activity closes.
                                    getApp().getLoginCallback().onLoginSuccess(result);
                                    getActivity().finish();
                                }

                                @Override
                                public void onFail(int tag, int status, String msg) {
                                    // On server failure the activity closes first, and then the
                                    // host receives a plain failure with no toast.
                                    getActivity().finish();
                                    getApp().getLoginCallback().onFail();
                                }
                            });
                }

                @Override
                public void onCancel() {
                    // Cancel and error both report a plain failure to the host, without closing
                    // the activity.
                    getApp().getLoginCallback().onFail();
                }

                @Override
                public void onError(FacebookException e) {
                    getApp().getLoginCallback().onFail();
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        registClickListener(R.id.btn_login_quickLogin, R.id.btn_login_bindAccount);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_login_quickLogin) {
            quickLogin();
        } else if (view.getId() == R.id.btn_login_bindAccount) {
            bindAccount();
        }
    }

    @Override
    public void onResult(int tag, JSONObject data) {
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onFail(int tag, int status, String msg) {
        toastOnFail(status, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook login flow deliver its result to the callback registered in
        // initData.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void quickLogin() {
        // A guest account is looked up by this device's id, so one device maps to one stored
        // guest.
        User user = UserManager.getInstance(getActivity()).getGuestUser(getApp().getDeviceID());
        if (user == null) {
            user = new User();
            user.setDeviceID(getApp().getDeviceID());
        }
        // The flag is set on a reused user too, so this request always goes out as a guest login.
        user.setIsGuest(true);
        user.login(getActivity(), this);
    }

    public void bindAccount() {
        User user = UserManager.getInstance(getActivity()).getGuestUser(getApp().getDeviceID());
        if (user == null) {
            // Binding needs a stored guest for this device; without one, a toast is shown and
            // nothing opens.
            toast(getString(R.string.guest_account_not_found));
            return;
        }

        startActivity(new Intent(getActivity(), BindAccountActivity.class));
    }
}
