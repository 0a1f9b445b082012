/*
 * Drives the account login page. Saved non-guest users feed an autocomplete username field;
 * picking a row fills the password, and a row button deletes that account. On resume the last
 * non-guest login is prefilled and the dropdown is sized to the username container. The login
 * button builds a User from the trimmed fields and this device's id and sends it with this
 * fragment as listener. Success finishes the host activity and failure shows a toast.
 */
package com.meltavex.sdk.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserListAdapter;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.ForgotPwdActivity;
import com.meltavex.sdk.activity.RegistActivity;
import com.meltavex.sdk.base.BaseFragment;
import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.List;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements RequestListener, ButtonClickListener {
    private final static String TAG = "LoginFragment";
    private AutoCompleteTextView etUsername;
    private EditText etPassword;
    private UserListAdapter mUserListAdapter;
    private List<User> userList;

    private String password;

    @Override
    protected int getViewID() {
        return R.layout.pager_login_normal_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // Built in onCreate, before the views exist; initView attaches the adapter to the username
        // field later.
        userList = UserManager.getInstance(getActivity()).userListWithoutGuest();
        mUserListAdapter = new UserListAdapter(getActivity(), userList);
        mUserListAdapter.setButtonClickListener(this);
    }

    @Override
    protected void initView() {

        etUsername = getView(R.id.et_login_username);
        etPassword = getView(R.id.et_login_password);



        etUsername.setAdapter(mUserListAdapter);
        etUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion copies the chosen stored User's password into the password
                // field.
                etPassword.setText(((User) mUserListAdapter.getItem(position)).getPassword());
            }
        });

        registClickListener(R.id.btn_login_login, R.id.btn_login_register, R.id.btn_login_username_drop, R.id.txt_login_forgetPassword);
    }



    @Override
    public void onResume() {
        super.onResume();
        // post defers the work until after layout, when getWidth and getX return measured values
        // instead of 0.
        getView(R.id.ll_login_username).post(new Runnable() {
            @Override
            public void run() {
                etUsername.setDropDownWidth(getView(R.id.ll_login_username).getWidth());
                // Aligns the popup's left edge with the container. For example, a container at x 0
                // and a field at x 48 give -48, shifting the dropdown 48 px left.
                float xOffset = getView(R.id.ll_login_username).getX() - etUsername.getX();
                etUsername.setDropDownHorizontalOffset((int) xOffset);
                etUsername.setDropDownVerticalOffset(0);
            }
        });


        // Runs on every resume, so returning from registration or password recovery refills the
        // fields from the latest stored non-guest user.
        User user = UserManager.getInstance(getActivity()).getLastLoginUserWithoutGuest();
        if (user != null) {
            etUsername.setText(user.getUsername());
            etPassword.setText(user.getPassword());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_login_login) {
            userLogin();


        } else if (id == R.id.btn_login_register) {
            startActivity(new Intent(getContext(), RegistActivity.class));
        } else if (id == R.id.txt_login_forgetPassword) {
            startActivity(new Intent(getContext(), ForgotPwdActivity.class));
        } else if (id == R.id.btn_login_username_drop) {
            if (etUsername.isPopupShowing())
                etUsername.dismissDropDown();
            else
                etUsername.showDropDown();
        }
    }

    public void userLogin() {
        User user = new User();
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        user.setUsername(username);
        user.setPassword(password);
        user.setDeviceID(getApp().getDeviceID());
        // The server reply arrives through onResult or onFail below.
        user.login(getContext(), this);
    }

    @Override
    public void onResult(int tag, JSONObject data) {
        // The null check covers a reply that arrives after the fragment has detached from its
        // activity.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onFail(int tag, int status, String msg) {
        toastOnFail(status, msg);
    }

    @Override
    public void onButtonClick(View view, int position) {
        User user = (User) mUserListAdapter.getItem(position);
        // Deletes the user from storage, reloads userList from the manager, then removes the row
        // from the adapter so the dropdown no longer shows it.
        UserManager.getInstance(getActivity()).deleteUser(user);
        userList.clear();
        userList.addAll(UserManager.getInstance(getActivity()).userListWithoutGuest());
        mUserListAdapter.remove(user);

    }
}
