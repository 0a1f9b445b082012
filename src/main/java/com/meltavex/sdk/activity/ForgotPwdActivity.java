package com.meltavex.sdk.activity;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;

/**
 * 忘记密码
 */

public class ForgotPwdActivity extends BaseActivity{
    /**
     * This screen only supplies its layout; everything else comes from BaseActivity.
     */
    @Override
    public int getViewID() {
        return R.layout.activity_forgot_pwd;
    }
}
