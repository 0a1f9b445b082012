/*
 * Lists the accounts saved on the device in a spinner. The user can log in as the selected one,
 * delete one, bind a guest account, register, or bind or unbind an email or phone. initData loads
 * the saved users and falls back to the full login screen when the list is null. The selected user
 * and needVerify are the state the buttons share. Binding contact info first needs the password
 * checked through InputPsdActivity. That result, like those of the bind and register screens,
 * arrives in onActivityResult and is told apart by request code.
 */
package com.meltavex.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserListAdapter;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 快速登录界面
 */

public class QuickLoginActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ButtonClickListener {

    private AppCompatSpinner userListView;
    private List<User> userList;// 数据
    private User user;
    private UserListAdapter mUserListAdapter;
    /**
     * Reset to true on every spinner selection and cleared only after a successful password check,
     * so switching accounts asks for the password again.
     */
    private boolean needVerify = true;

    @Override
    public int getViewID() {
        return R.layout.activity_quick_login;
    }

    @Override
    protected void initData() {
        super.initData();
        userList = UserManager.getInstance(this).userList();
        // A null list sends the user to LoginActivity, and the return skips the adapter setup.
        if (userList == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        mUserListAdapter = new UserListAdapter(this, userList);
        mUserListAdapter.setButtonClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();

        userListView = getView(R.id.spinner_quickLogin_userList);
        userListView.setAdapter(mUserListAdapter);
        userListView.setOnItemSelectedListener(this);

        registClickListener(R.id.btn_quickLogin_login,
                R.id.btn_quickLogin_bindAccount,
                R.id.btn_login_regist,
                R.id.btn_quickLogin_bindContactInfo);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_quickLogin_login) {
            userLogin();
        } else if (id == R.id.btn_quickLogin_bindAccount) {
            // Request code 1 is shared by the bind and register screens; a RESULT_OK from either
            // one reopens LoginActivity.
            startActivityForResult(new Intent(this, BindAccountActivity.class), 1);
        } else if (id == R.id.btn_login_regist) {
            startActivityForResult(new Intent(this, RegistActivity.class), 1);
        } else if (id == R.id.btn_quickLogin_bindContactInfo) {
            // Request code 3 marks the password check, whose success opens the bind-type dialog.
            if (needVerify)
                startActivityForResult(new Intent(this,
                        InputPsdActivity.class).putExtra(InputPsdActivity.COM_RENREN_INPUT_PSD_USER, user), 3);
            else
                selectBindType();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        user = userList.get(position);
        needVerify = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, registering a new account returns RESULT_OK with code 1, so LoginActivity
        // replaces this screen. Cancelled results leave the screen unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 重新打开登录界面
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                needVerify = false;
                selectBindType();
            }
        }
    }

    /**
     * 进行登录
     */
    private void userLogin() {
        // If nothing has been selected yet, the button does nothing.
        if (user != null) {
            user.login(this, new RequestListener() {
                @Override
                public void onResult(int tag, JSONObject jsonObject) {
                    QuickLoginActivity.this.finish();
                }

                @Override
                public void onFail(int tag, int errorCode, String errorMsg) {
                    // A login failure is shown and the screen stays open.
                    toastOnFail(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 构建绑定认证信息类型选择框
     */
    private void selectBindType() {
        List<Integer> contactInfoTypes = new ArrayList<>();
        // 动态构建选择框内容
        String[] items = new String[2];
        // Slot 0 is always mail and slot 1 is always phone, and contactInfoTypes is filled in the
        // same order, so a dialog index maps to its type. For example, a user with an email but no
        // phone gets unbind mail and bind phone, types 4 and 1. Tapping the second item opens
        // BindMailPhoneActivity with type 1.
        if (TextUtils.isEmpty(user.getEmail())) {
            items[0] = getString(R.string.bind_mail);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL);
        } else {
            items[0] = getString(R.string.unbind_mail);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_MAIL);
        }
        if (TextUtils.isEmpty(user.getPhoneNum())) {
            items[1] = getString(R.string.bind_phone);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_PHONE);
        } else {
            items[1] = getString(R.string.unbind_phone);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_PHONE);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Started without a request code, so nothing comes back to
                        // onActivityResult when that screen closes.
                        startActivity(new Intent(
                                QuickLoginActivity.this,
                                BindMailPhoneActivity.class)
                                .putExtra(BindMailPhoneActivity.CONTACT_INFO_TYPE, contactInfoTypes.get(which))
                                .putExtra(BindMailPhoneActivity.CONTACT_INFO_USER, user));
                    }
                }).show();
    }

    @Override
    public void onButtonClick(View button, int position) {
        if (button.getId() == R.id.bt_itemQuickLogin_delete) {
            UserManager.getInstance(this).deleteUser(userList.get(position));
            // The same list object is refilled, which keeps the adapter built on it in initData in
            // step. Once the last account is deleted, the screen hands over to LoginActivity.
            userList.clear();// 重新获取视图上的用户信息
            userList.addAll(UserManager.getInstance(this).userList());
            mUserListAdapter.notifyDataSetChanged();// 重新更新视图
            if (userList.size() == 0) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }
}
