package com.meltavex.sdk.activity;

import static com.obrenix.tw.TestSupport.await;
import static com.obrenix.tw.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.meltavex.sdk.R;
import com.meltavex.sdk.callback.RSDKInitCallback;
import com.meltavex.sdk.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest extends ScreenSteps {

    /**
     * Init must report success before login and before the screen opens. The one-element array
     * lets the callback set a flag that the lambda can read.
     */
    private void openPay(String product) throws Exception {
        boolean[] ready = new boolean[1];
        AppInfo.getInstance().init(app(), "tw_demo_key", new RSDKInitCallback() {
            public void onSuccess() {
                ready[0] = true;
            }

            public void onFail() {
            }
        });
        await(() -> ready[0]);
        login("pay_" + product);
        open(intent(PayActivity.class).putExtra(PayActivity.PAYCONFIG, product));
    }

    @Test
    public void payShowsProductAndReportsApprovedPurchase() throws Exception {
        BillingClient.registerProduct("gem_60", 990000, "USD");
        BillingClient.approveNextPurchase();
        // Every test shares one server, so paid orders are counted from this baseline.
        int paid = server.paidOrders();
        openPay("gem_60");
        await(() -> "60 Gems".equals(text(R.id.tv_pay_goodsName)));
        // A price of 990000 micros in USD shows as $0.99.
        assertEquals("$0.99", text(R.id.tv_pay_goodsPrice));
        Spinner payTypes = activity.findViewById(R.id.spinner_pay_payList);
        assertEquals(activity.getString(R.string.pay_type_google_play), payTypes.getSelectedItem());
        click(R.id.btn_pay_createOrder);
        await(() -> server.paidOrders() == paid + 1);
        await(activity::isFinishing);
        BillingClient.approveNextPurchase();
        open(intent(PayActivity.class).putExtra(PayActivity.PAYCONFIG, "gem_60"));
        await(() -> "60 Gems".equals(text(R.id.tv_pay_goodsName)));
        click(R.id.btn_pay_createOrder);
        await(() -> server.paidOrders() == paid + 2);
        await(activity::isFinishing);
        List<?>[] owned = new List<?>[1];
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build()
                .queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, records) -> owned[0] = records);
        await(() -> owned[0] != null);
        // An empty history shows that both purchases were consumed.
        assertTrue(owned[0].isEmpty());
    }

    @Test
    public void unknownProductToastsAndCloses() throws Exception {
        openPay("no_such_item");
        await(activity::isFinishing);
        assertEquals("unknown product (1007)", toast());
    }
}
