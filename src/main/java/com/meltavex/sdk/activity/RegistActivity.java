/*
 * Registers a new account from a username and a password typed twice, and tags it with the app's
 * device id. It also links to the agreement screen. On success it shows a toast, sets RESULT_OK
 * and closes, so a caller such as the quick-login screen can reopen its login flow. On failure the
 * server's message is shown as it is.
 */
package com.meltavex.sdk.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegistActivity extends BaseActivity implements RequestListener{

    private AppCompatEditText etUsername, etPassword, etPasswordConfirm;

    @Override
    public int getViewID() {
        return R.layout.activity_regist;
    }

    @Override
    public void initView() {
        super.initView();
        setBackBtnVisibility(View.VISIBLE);
        setTitle(getString(R.string.register));

        etUsername = getView(R.id.et_regist_username);
        etPassword = getView(R.id.et_regist_password);
        etPasswordConfirm = getView(R.id.et_regist_passwordConfirm);

        registClickListener(R.id.btn_regist_regist,
                R.id.txt_regist_agreement);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.txt_regist_agreement)
            startActivity(new Intent(this, AgreementActivity.class));
        else if(id == R.id.btn_regist_regist)
            registUser();
    }

    public void registUser(){
        String username = getViewString(etUsername);
        String password = getViewString(etPassword),
            passwordConfirm = getViewString(etPasswordConfirm);

        // Only matching entries send a request. Two empty fields count as a match, because no
        // other check is made here.
        if(password.equals(passwordConfirm)) {
            User user = new User();
            user.setUsername(username);
            user.setPassword(password);
            user.setDeviceID(getApp().getDeviceID());

            // The activity is its own listener, so the reply arrives in onResult or onFail below.
            user.register(this, this);
        }else
            toast(R.string.password_not_equals);
    }

    @Override
    public void onResult(int tag, JSONObject jsonObject) {
        toast(R.string.register_success);
        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onFail(int tag, int errorCode, String errorMsg) {
        // Unlike the other screens, this one toasts the raw message instead of passing the error
        // code through toastOnFail.
        toast(errorMsg);
    }
}
