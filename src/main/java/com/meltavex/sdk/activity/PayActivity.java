/*
 * Shows a product and lets the user choose a payment type and pay for it. The product id arrives
 * in the intent. initData builds an Order that carries the current user's token and requests the
 * product details, and the reply fills the price and name views and the order's product name. The
 * spinner selection sets the order's pay type. The create-order button sends the order and, on
 * success, hands it to PayManager to pay. The Order is the state that all these steps share.
 */
package com.meltavex.sdk.activity;

import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavex.sdk.PayManager;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

/**
 * 人人支付界面
 */

public class PayActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Intent extra key that holds the product id string.
     */
    public static final String PAYCONFIG = "com_meltavex_rsdk_pay_config";
    private String productID; // 产品 ID
    private AppCompatSpinner payTypeSelectView;
    private TextView priceView;

    private Order order; // 订单

    @Override
    public int getViewID() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData() {
        super.initData();

        productID = getIntent().getStringExtra(PAYCONFIG);
        order = new Order();
        // A current user must be set, because its token is read right away.
        order.setToken(UserManager.getInstance(this).getCurUser().getToken());

        // The reply writes to priceView, which initView assigns. A failed lookup shows a toast and
        // closes the screen.
        pullProduct(productID);
    }

    @Override
    public void initView() {
        super.initView();

        payTypeSelectView = getView(R.id.spinner_pay_payList);
        // 设置支付方式
        payTypeSelectView.setAdapter(new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1,
                AppInfo.getInstance().getPayTypesDes(this)));
        payTypeSelectView.setOnItemSelectedListener(this);

        setViewString(R.id.tv_pay_goodsDes,
                UserManager.getInstance(this).getCurUser().getUsername().toUpperCase());
        priceView = getView(R.id.tv_pay_goodsPrice);

        setTitle(getString(R.string.pay));
        registClickListener(R.id.btn_pay_createOrder);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_pay_createOrder)
            createOrder();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        order.setPayType(AppInfo.getInstance().getPayTypes().get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * 获取指定产品信息
     *
     * @param productId id
     */
    private void pullProduct(String productId) {
        order.setProductID(productId);
        new RequestUtil(this)
                .urlKey(UrlKeys.RSDK_GET_PRODUCT)
                .method(POST)
                .add("product_id", productId)
                .go(new RequestListener() {
                    @Override
                    public void onResult(int tag, JSONObject jsonObject) {
                        // For example, a currency_tag of $ and a price of 6 give <sup>$</sup>6,
                        // which renders with the symbol raised. Missing keys become empty strings
                        // through optString.
                        String priceHTML = String.format("<sup>%s</sup>%s",
                                jsonObject.optString("currency_tag"),
                                jsonObject.optString("price"));
                        priceView.setText(Html.fromHtml(priceHTML));
                        setViewString(R.id.tv_pay_goodsName,
                                jsonObject.optString("product_name"));

                        order.setProductName(jsonObject.optString("product_name"));
                    }

                    @Override
                    public void onFail(int tag, int errorCode, String errorMsg) {
                        toastOnFail(errorCode, errorMsg);
                        finish();
                    }
                });
    }

    /**
     * 创建支付订单并开始支付
     */
    private void createOrder() {
        // The order must already carry the token, product id and pay type set earlier. Payment
        // starts only after create reports success.
        order.create(this, new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject jsonObject) {
                PayManager.getInstance(PayActivity.this).pay(order);
            }

            @Override
            public void onFail(int tag, int errorCode, String errorMsg) {
                toastOnFail(errorCode, errorMsg);
            }
        });
    }
}
