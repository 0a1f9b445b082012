/*
 * Displays the user service agreement in a WebView by loading the base address joined with the
 * agreement path, and shows a titled screen with a back button.
 */
package com.meltavex.sdk.activity;

import android.view.View;
import android.webkit.WebView;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.net.UrlKeys;

public class AgreementActivity extends BaseActivity{

    private WebView contentView;

    @Override
    public int getViewID() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        super.initView();

        contentView = getView(R.id.wb_agreement_content);
        contentView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        // The two keys are concatenated as strings with no separator added, so any slash between
        // them must come from the key values themselves.
        contentView.loadUrl(UrlKeys.BASE_URL.toString() + UrlKeys.RSDK_AGREEMENT.toString());

        setBackBtnVisibility(View.VISIBLE);
        setTitle(getString(R.string.user_services_agreement));
    }
}
