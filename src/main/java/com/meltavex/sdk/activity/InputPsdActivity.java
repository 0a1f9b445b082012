/*
 * Asks the user to re-enter the password of an account passed in through the intent, then checks
 * it by logging in with it. A successful login sets RESULT_OK and closes, which is how the
 * quick-login screen, using request code 3, learns that the check passed.
 */
package com.meltavex.sdk.activity;

import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.Locale;

import org.json.JSONObject;

// 输入密码进行验证
public class InputPsdActivity extends BaseActivity{

    /**
     * Intent extra key for the serialized User being checked; initView reads its username, so this
     * extra must be present.
     */
    public static final String COM_RENREN_INPUT_PSD_USER = "com_meltavex_input_psd_user";

    private User user;

    @Override
    public int getViewID() {
        return R.layout.activity_input_psd;
    }

    @Override
    protected void initData() {
        super.initData();
        user = (User)getIntent().getSerializableExtra(COM_RENREN_INPUT_PSD_USER);
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.verify_account));
        setBackBtnVisibility(View.VISIBLE);
        // The tips string is a format pattern that is filled with the username and formatted under
        // the Chinese locale.
        setViewString(R.id.tv_inputPsd_tips,
                String.format(Locale.CHINESE, getString(R.string.com_meltavex_input_pwd_tips),
                        user.getUsername()));

        registClickListener(R.id.bt_inputPsd_ok);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_inputPsd_ok){
            // The typed password is written into the user before the login, so the login request
            // carries it.
            user.setPassword(getViewString(R.id.et_inputPsd));
            verifyUser();
        }
    }

    private void verifyUser(){
        user.login(this, new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject jsonObject) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int tag, int errorCode, String errorMsg) {

            }
        });
    }
}
