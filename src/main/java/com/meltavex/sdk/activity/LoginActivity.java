/*
 * Hosts two tabs over a ViewPager: quick login at position 0 and account login at position 1, with
 * tab titles supplied by the adapter. initData creates the fragment list, initView fills it and
 * binds it to the tabs, and onResume moves to the tab that matches the last logged-in user.
 * Results from activities started here are forwarded to the quick-login page.
 */
package com.meltavex.sdk.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.fragment.LoginFragment;
import com.meltavex.sdk.fragment.QuickLoginFragment;
import com.meltavex.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 人人用户登录界面
 */

public class LoginActivity extends BaseActivity {

    /**
     * The order is fixed: index 0 is the quick-login page and index 1 the account page, and
     * getPageTitle, onResume and onActivityResult all rely on it.
     */
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public int getViewID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();

        fragments = new ArrayList<>();
    }

    @Override
    public void initView() {
        tabLayout = getView(R.id.tl_login_select);
        viewPager = getView(R.id.vp_login_contentView);

        tabLayout.setupWithViewPager(viewPager);

        QuickLoginFragment quickLoginFragment = new QuickLoginFragment();
        LoginFragment loginFragment = new LoginFragment();
        fragments.add(quickLoginFragment);
        fragments.add(loginFragment);
        // 重建后（如旋转）沿用系统恢复的页面，结果才能交给已附加的页面
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            // Any restored fragment that is not a QuickLoginFragment is taken as the account page
            // and placed in slot 1.
            fragments.set(restored instanceof QuickLoginFragment ? 0 : 1, restored);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"快速登录", "账号登录"}[position];
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置上次登录的内容
        User lastLoginUser = UserManager.getInstance(this).getLastLoginUser();
        // With no last user, the pager stays on whichever page it is showing. Because this runs on
        // every resume, coming back to the screen moves to that user's tab again.
        if (lastLoginUser != null) {
            if (lastLoginUser.getIsGuest()) {
                viewPager.setCurrentItem(0, true);
            } else {
                viewPager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only slot 0 receives the result; the account-login page never sees it.
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
    }
}
