/*
 * Binds or unbinds an email address or phone number in two steps: first a verification code is
 * requested, then the code is submitted for verification. The caller passes the operation type and
 * the User in the intent. initData reads them, initView adapts the button text and input field,
 * and requestCode picks the endpoint and form fields for the chosen step. Each request is tagged
 * with its step, so onResult can tell a code send (toast) from a verification (close).
 */
package com.meltavex.sdk.activity;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

public class BindMailPhoneActivity extends BaseActivity implements RequestListener{

    /**
     * Intent extra keys: one carries the serialized User, the other one of the CONTACT_INFO_TYPE_*
     * values below.
     */
    public static final String CONTACT_INFO_USER = "com_meltavex_contact_info_user",
            CONTACT_INFO_TYPE = "com_meltavex_contact_info_type";

    public static final int CONTACT_INFO_TYPE_BIND_PHONE = 1,
            CONTACT_INFO_TYPE_UNBIND_PHONE = 2,
            CONTACT_INFO_TYPE_BIND_MAIL = 3,
            CONTACT_INFO_TYPE_UNBIND_MAIL = 4;

    /**
     * Stays -1 when the intent carries no type, which initView then treats like the unbind-phone
     * case.
     */
    private int contactInfoType = -1; // 输入内容类型
    private User user;
    private AppCompatEditText etContactInfoView, etCodeView;

    @Override
    public int getViewID() {
        return R.layout.activity_bind_mail_phone;
    }

    @Override
    protected void initData() {
        super.initData();
        contactInfoType = getIntent().getIntExtra(CONTACT_INFO_TYPE, -1);
        user = (User) getIntent().getSerializableExtra(CONTACT_INFO_USER);
    }

    @Override
    public void initView() {
        super.initView();
        // 绑定或解绑按钮
        AppCompatButton verifyCodeView = getView(R.id.btn_bindMailPhone_codeVerify);
        // 邮箱或手机号
        etContactInfoView = getView(R.id.et_bindMailPhone_contactInfo);
        // 根据不同类型设置控件
        if (contactInfoType == CONTACT_INFO_TYPE_BIND_PHONE){
            verifyCodeView.setText(R.string.com_meltavex_bind);
            etContactInfoView.setHint(R.string.com_meltavex_hint_input_phone);
            etContactInfoView.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if (contactInfoType == CONTACT_INFO_TYPE_BIND_MAIL) {
            verifyCodeView.setText(R.string.com_meltavex_bind);
            etContactInfoView.setHint(R.string.com_meltavex_hint_input_mail);
            etContactInfoView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }else if (contactInfoType == CONTACT_INFO_TYPE_UNBIND_MAIL) {
            // For unbinding, the current address is only shown as a hint and the field is
            // disabled; requestCode never reads this field for either unbind type.
            verifyCodeView.setText(R.string.com_meltavex_unbind);
            etContactInfoView.setHint(user.getEmail());
            etContactInfoView.setEnabled(false);
        }else {
            // Any other value, including -1 and CONTACT_INFO_TYPE_UNBIND_PHONE, lands here and
            // shows the phone number.
            verifyCodeView.setText(R.string.com_meltavex_unbind);
            etContactInfoView.setHint(user.getPhoneNum());
            etContactInfoView.setEnabled(false);
        }

        registClickListener(R.id.btn_bindMailPhone_code,
                R.id.btn_bindMailPhone_codeVerify);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_bindMailPhone_code)
            requestCode(1);
        else if (id == R.id.btn_bindMailPhone_codeVerify)
            requestCode(2);
    }

    /**
     * 获取验证码
     * @param step 步骤 1 为第一步，2 为第二步
     */
    public void requestCode(int step) {
        int type = getIntent().getIntExtra(CONTACT_INFO_TYPE, -1);

        UrlKeys urlKey = null;
        // These defaults describe an unbind-email request; each branch below overrides only what
        // differs from it.
        String codeTypeKeyValue = "unbind",
                contactInfoKeyValue = "",
                contactInfoKeyName = "email";

        if (type == -1)
            toast(R.string.format_error);
        else{
            // For example, bind phone at step 1 posts to RSDK_PHONE_CODE with phone set to the
            // typed number, code_type=bind and the code field. Unbind mail at step 2 posts to
            // RSDK_EMAIL_VERIFY with an empty email and code_type=unbind.
            if (type == CONTACT_INFO_TYPE_BIND_PHONE) {
                urlKey = step == 1 ? UrlKeys.RSDK_PHONE_CODE : UrlKeys.RSDK_PHONE_VERIFY;
                contactInfoKeyValue = getViewString(R.id.et_bindMailPhone_contactInfo);
                contactInfoKeyName = "phone";
                codeTypeKeyValue = "bind";
            }else if (type == CONTACT_INFO_TYPE_UNBIND_PHONE) {
                urlKey = step == 1 ? UrlKeys.RSDK_PHONE_CODE : UrlKeys.RSDK_PHONE_VERIFY;
                contactInfoKeyName = "phone";
            }else if (type == CONTACT_INFO_TYPE_BIND_MAIL) {
                urlKey = step == 1 ? UrlKeys.RSDK_EMAIL_CODE : UrlKeys.RSDK_EMAIL_VERIFY;
                contactInfoKeyValue = getViewString(R.id.et_bindMailPhone_contactInfo);
                codeTypeKeyValue = "bind";
            }else if (type == CONTACT_INFO_TYPE_UNBIND_MAIL) {
                urlKey = step == 1 ? UrlKeys.RSDK_EMAIL_CODE : UrlKeys.RSDK_EMAIL_VERIFY;
            }else {
                // Unknown positive types clear both the contact key name and the code type, and
                // urlKey stays null.
                codeTypeKeyValue = "";
                contactInfoKeyName = "";
            }

            RequestUtil util = new RequestUtil(this);
            // The step doubles as the request tag. The code field is sent at both steps, even
            // while it is still empty at step 1.
            util.method(POST)
                    .urlKey(urlKey)
                    .tag(step)
                    .add(contactInfoKeyName, contactInfoKeyValue)
                    .add("code_type", codeTypeKeyValue)
                    .add("code", getViewString(R.id.et_bindMailPhone_code))
                    .go(this);
        }
    }

    /**
     * 请求返回处理方法
     * @param tag 步骤 1 为第一步，2 为第二步
     * @param json json 数据
     */
    @Override
    public void onResult(int tag, JSONObject json) {
        // Step 1 only confirms that the code was sent; step 2 closes the screen without setting a
        // result.
        if (tag == 1){
            toast(R.string.com_meltavex_code_success);
        }else if (tag == 2) {
            finish();
        }
    }

    @Override
    public void onFail(int tag, int errorCode, String errorMsg) {
        toastOnFail(errorCode, errorMsg);
    }
}
