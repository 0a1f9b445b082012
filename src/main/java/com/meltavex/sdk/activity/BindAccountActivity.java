/*
 * Turns a guest device into a named account by sending the form's username and password, together
 * with the app's device id, through User.bind. A success reports RESULT_OK and closes the screen,
 * which lets a caller that asked for a result, such as the quick-login screen, reopen its login
 * flow. A failure only shows a toast.
 */
package com.meltavex.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity implements RequestListener{
    @Override
    public int getViewID() {
        return R.layout.activity_bind_account;
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getResources().getString(R.string.guest_bind));
        setBackBtnVisibility(View.VISIBLE);

        registClickListener(R.id.btn_bindAccount_bindAccount,
                R.id.txt_bindAccount_agreement);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.btn_bindAccount_bindAccount)
            bindAccount();
        else if(id == R.id.txt_bindAccount_agreement)
            startActivity(new Intent(this, AgreementActivity.class));
    }

    /**
     * 绑定账号，并检查两次输入的密码是否一致
     */
    private void bindAccount() {
        String username = getViewString(R.id.et_bindAccount_username),
            password = getViewString(R.id.et_bindAccount_password);
        String passwordConfirm = getViewString(R.id.et_bindAccount_passwordConfirm);

        // Mismatched entries stop here with a toast and no request is sent; an empty password and
        // an empty confirmation count as equal and go through.
        if(!password.equals(passwordConfirm)){
            toast(R.string.password_not_equals);
        }else {
            User user = new User();
            user.setDeviceID(getApp().getDeviceID());
            user.setUsername(username);
            user.setPassword(password);

            // The activity is both the context and the listener, so the reply lands in onResult or
            // onFail below.
            user.bind(this, this);
        }
    }

    @Override
    public void onResult(int tag, JSONObject jsonObject) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFail(int tag, int errorCode, String errorMsg) {
        toastOnFail(errorCode, errorMsg);
    }
}
