/*
 * Mirrors the activity base for fragments. initData runs in onCreate before any view exists, the
 * layout from getViewID is inflated in onCreateView, and initView runs in onViewCreated once the
 * root view is attached to the fragment. View lookups go through the fragment's root, and toasts
 * are delegated to Util.
 */
package com.meltavex.sdk.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.sdk.R;
import com.meltavex.sdk.Util;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getViewID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    protected abstract int getViewID();


    protected void initData() {

    }

    protected void initView() {
    }

    @Override
    public void onClick(View view) {
    }

    protected <T extends View> T getView(int viewID) {
        // Returns null before onCreateView has produced a root or after the view is destroyed, so
        // view work belongs between onViewCreated and onDestroyView.
        return (getView() != null ? getView().findViewById(viewID) : null);
    }

    protected void registClickListener(int... viewIDs) {
        for (int viewID : viewIDs) {
            getView(viewID).setOnClickListener(this);
        }
    }

    protected void toast(@StringRes int stringRes) {
        toast(stringRes, (Object[]) null);
    }

    protected void toast(String msg) {
        Util.showToast(getContext(), msg);
    }

    protected void toast(@StringRes int stringRes, Object... formatArgs) {
        Util.showToast(getContext(), stringRes, formatArgs);
    }

    protected void toastOnFail(int errorCode, String errorMessage){
        // Same argument order as the activity: the message fills the first placeholder and the
        // code the second.
        toast(R.string.toast_fail, errorMessage,errorCode);
    }

    protected ClientAPP getApp() {
        // getContext() is null once the fragment is detached, so this only works while it is
        // attached.
        return (ClientAPP) getContext().getApplicationContext();
    }


}
