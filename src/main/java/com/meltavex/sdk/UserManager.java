/*
 * Holds the signed-in user in memory and reads and writes stored users through the app's UserDao.
 * getInstance() builds one instance from the application's DAO session; the current user lives
 * only in this object, and setCurUser() does not store it.
 */
package com.meltavex.sdk;

import android.content.Context;

import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.model.UserDao;

import java.util.List;

public class UserManager {

    private UserDao userDao;

    private User curUser;

    private static UserManager userManager = null;

    private UserManager(Context context) {
        // The application context must be a ClientAPP, or the cast fails.
        userDao = ((ClientAPP)context.getApplicationContext()).getDaoSession().getUserDao();
    }

    public static UserManager getInstance(Context context) {
        synchronized (UserManager.class) {
            if (userManager == null) {
                userManager = new UserManager(context);
            }
        }
        return userManager;
    }

    public User getCurUser() {
        return curUser;
    }

    public void setCurUser(User curUser) {
        this.curUser = curUser;
    }

    public void saveUser(User user) {
        // A user with the same key replaces the stored row; a new key adds a row.
        userDao.insertOrReplace(user);
    }

    public void deleteUser(User user) {
        userDao.delete(user);
    }

    public User getGuestUser(String deviceID) {

        List<User> users = userDao.queryBuilder()
                .where(UserDao.Properties.DeviceID.eq(deviceID))
                .where(UserDao.Properties.IsGuest.eq(true))
                .build()
                .list();
        // Guest user of this device: the first match is returned when several exist, and null when
        // there are none.
        if (users.size() == 0) {
            return null;
        } else {
            return users.get(0);
        }
    }

    public User getLastLoginUser() {
        // Sorted by LastActive, highest first, and limited to one row, so this is the most
        // recently active user, or null.
        List<User> users = userDao.queryBuilder()
                .orderDesc(UserDao.Properties.LastActive)
                .limit(1)
                .list();
        if (users.size() >= 1) {
            return users.get(0);
        } else {
            return null;
        }
    }

    public User getLastLoginUserWithoutGuest() {

        List<User> users = userDao.queryBuilder()
                .where(UserDao.Properties.IsGuest.eq(false))
                .orderDesc(UserDao.Properties.LastActive)
                .limit(1)
                .list();
        if (users.size() >= 1) {
            return users.get(0);
        } else {
            return null;
        }
    }

    public List<User> userList() {
        // All stored users, guests included, with no sort order given.
        return userDao.queryBuilder().list();
    }

    public List<User> userListWithoutGuest() {
        return userDao.queryBuilder()
                .where(UserDao.Properties.IsGuest.eq(false))
                .build()
                .list();
    }
}
