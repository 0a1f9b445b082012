/*
 * Provides the shared skeleton for screens. onCreate sets the layout id a subclass returns, then
 * runs initData before initView, so views are bound with data already loaded. Every registered
 * click goes to this activity's onClick, which closes the screen for the back button. Helpers read
 * and write TextView text and show short toasts, and the formatted variant uses a custom, centred
 * layout.
 */
package com.meltavex.sdk.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.sdk.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getName(); // 这个 TAG 值不会冲突了


    /**
     * GET and POST hold 0 and 1 for subclasses to pick a request mode; nothing in this class reads
     * them.
     */
    protected int GET = 0; //get 获取方式
    protected int POST = 1; //post 提交方式


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A return of -1 skips setContentView, so a subclass can supply no layout here; any other
        // value must be a valid layout resource.
        int id = getViewID();
        if (id != -1)
            setContentView(id);

        initData();
        // initView runs after setContentView because the base version looks up
        // R.id.imgbtn_base_back. The layout must contain that id unless a subclass overrides
        // initView without calling super.
        initView();
    }

    public abstract int getViewID(); // 获取当前布局 id

    protected void initData() {
        // 初始化 Application, 和 获取 Intent 值
    }

    public void initView() {
        registClickListener(R.id.imgbtn_base_back); //注册返回键事件
    }



    /**
     * 设置中间的标题
     */
    protected void setTitle(String title) {
        setViewString(R.id.txt_base_title, title);
    }

    /**
     * 设置返回箭头的显示和隐藏
     */
    protected void setBackBtnVisibility(int visibility) {
        // Like registClickListener, this needs R.id.imgbtn_base_back in the current layout, since
        // getView returns null for a missing id.
        getView(R.id.imgbtn_base_back).setVisibility(visibility);
    }

    /**
     * 注册多个点击事件 1,2,3,
     */
    public void registClickListener(int... viewIDs) {
        for (int viewID : viewIDs) {
            // All listed views share this activity as listener. Subclasses dispatch by view id in
            // their onClick override and should call super to keep the back-button behaviour.
            getView(viewID).setOnClickListener(this);
        }
    }

    /**
     * 支持用 资源 id 获取 View
     */
    public <T extends View> T getView(int viewID) {
        // The generic return lets callers assign to any View subtype without a cast. A mismatched
        // target type throws ClassCastException at the assignment, and a missing id yields null.
        return findViewById(viewID);
    }

    /**
     * 强转 Application 为 getApp()
     */
    protected ClientAPP getApp() {
        // Works only when the manifest's application class is ClientAPP or a subclass; otherwise
        // the cast throws.
        return (ClientAPP) getApplicationContext();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgbtn_base_back) {
            finish(); // 默认点击返回键实现关闭
        }
    }

    protected String getViewString(@IdRes int resID) {
        // The cast accepts EditText as well, since it extends TextView.
        return getViewString((TextView) getView(resID));
    }

    /**
     * 得到 EditeText ViewText 中的 字符串
     */
    protected String getViewString(TextView textEdit) {
        // Surrounding whitespace is dropped, e.g. "  abc " becomes "abc".
        return textEdit.getText().toString().trim();
    }

    /**
     * 将 R.id.name 的 编辑框 添加 GravityString 对象在里面输入 在编辑框内
     */
    protected void setViewString(@IdRes int resID, @StringRes int stringRes) {
        ((TextView) getView(resID)).setText(stringRes);
    }

    /**
     * 将 R.id.name 的 编辑框 添加 String 对象在里面输入 在编辑框内
     */
    protected void setViewString(@IdRes int resID, String text) {
        ((TextView) getView(resID)).setText(text);
    }



    protected void toast(@StringRes int stringRes) {
        toast(stringRes, (Object[]) null);
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void toast(@StringRes int stringRes, Object... formatArgs) {
        // The default toast text is replaced when setView swaps in the inflated layout, whose
        // TextView gets the same formatted string.
        Toast toast = Toast.makeText(this, getString(stringRes, formatArgs), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //居中对齐

        View layout = View.inflate(this, R.layout.toast, null);
        //自定义布局里的textview 显示内容
        TextView txtToast = layout.findViewById(R.id.txt_toast_toast);
        txtToast.setText(String.format(getString(stringRes), formatArgs));
        toast.setView(layout);
        toast.show();
    }

    protected void toastOnFail(int errorCode, String errorMessage){
        // R.string.toast_fail receives the message as its first format argument and the code as
        // its second, so its placeholders must follow that order.
        toast(R.string.toast_fail,errorMessage, errorCode);
    }

}
