/*
 * Models one SDK account, both as a greenDAO row and as the client of the server's login, register
 * and bind calls. Each call posts the account's fields. On success it copies the server's user
 * data back through takeData and stores the user through UserManager. Only login also stamps
 * lastActive, makes the user current and reports it to the login callback the app holds.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.net.Request;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A stored account. The key is the server's user id, so a user who logs in again replaces its row.
 */
@Entity
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * takeData's optLong sets this to 0 when the answer has no user_id.
     */
    @Id
    private Long id;
    private String username;
    private String password;
    private String deviceID;
    private boolean isGuest;
    private long lastActive;
    private String email;
    private String phoneNum;
    private String token;

    /**
     * A user from the server's user data.
     */
    public static User fromJSON(JSONObject data) {
        User user = new User();
        user.takeData(data);
        return user;
    }

    /**
     * Overwrites id, token, username, email and phone from the answer; password, deviceID and
     * isGuest keep what the caller set. Missing strings become empty strings, not null.
     */
    private void takeData(JSONObject data) {
        id = data.optLong("user_id");
        token = data.optString("token");
        username = data.optString("username");
        email = data.optString("email");
        phoneNum = data.optString("phone");
    }

    /**
     * A guest logs in with its device id, anyone else with name and password. On success the user
     * is stored, becomes the current user and is reported to the login callback, if one is set.
     */
    public void login(final Context context, final RequestListener listener) {
        // isGuest picks the endpoint, so it must be set before the call; quickLogin sets it to
        // true.
        RequestUtil requestUtil = new RequestUtil(context).method(Request.Method.POST);
        if (isGuest) {
            requestUtil.urlKey(UrlKeys.RSDK_GUEST_LOGIN).add("device_id", deviceID);
        } else {
            requestUtil.urlKey(UrlKeys.RSDK_LOGIN).add("username", username).add("password", password);
        }
        requestUtil.go(new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject data) {
                // takeData runs first so that the stored row, the current user and the LoginResult
                // all carry the server's id and token.
                takeData(data);
                lastActive = System.currentTimeMillis();
                UserManager.getInstance(context).saveUser(User.this);
                // The user is current before the callback runs, so a success handler can already
                // pay, since doSdkPay reads the current user.
                UserManager.getInstance(context).setCurUser(User.this);
                RSDKLoginCallback loginCallback = ((ClientAPP) context.getApplicationContext()).getLoginCallback();
                if (loginCallback != null) {
                    // id is boxed, so String.valueOf gives its digits: user id 1234 becomes
                    // "1234".
                    LoginResult result = new LoginResult(token, String.valueOf(id));
                    result.setUserName(username);
                    loginCallback.onLoginSuccess(result);
                }
                // The caller's listener runs last, after storage and the login callback.
                listener.onResult(tag, data);
            }

            @Override
            public void onFail(int tag, int status, String msg) {
                listener.onFail(tag, status, msg);
            }
        });
    }

    /**
     * Sends the device id with the new name and password; unlike login, it does not make the user
     * current.
     */
    public void register(Context context, RequestListener listener) {
        new RequestUtil(context).urlKey(UrlKeys.RSDK_REGISTER)
                .method(Request.Method.POST)
                .add("username", username)
                .add("password", password)
                .add("device_id", deviceID)
                .go(storing(context, listener));
    }

    /**
     * The server turns the device's guest into this account under the guest's id, so storing it
     * replaces the stored guest.
     */
    public void bind(Context context, RequestListener listener) {
        new RequestUtil(context).urlKey(UrlKeys.RSDK_BIND_ACCOUNT)
                .method(Request.Method.POST)
                .add("device_id", deviceID)
                .add("username", username)
                .add("password", password)
                .go(storing(context, listener));
    }

    /**
     * Shared by register and bind: copies the answer in, saves the row, then forwards it.
     * lastActive and the current user stay as they were.
     */
    private RequestListener storing(final Context context, final RequestListener listener) {
        return new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject data) {
                takeData(data);
                UserManager.getInstance(context).saveUser(User.this);
                listener.onResult(tag, data);
            }

            @Override
            public void onFail(int tag, int status, String msg) {
                listener.onFail(tag, status, msg);
            }
        };
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
