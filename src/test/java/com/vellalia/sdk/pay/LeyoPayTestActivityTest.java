/*
 * Drives the demo activity's buttons end to end. The demo logs itself in, its pay button opens the
 * pay dialog, and its query button lists paid orders and consumes them. The demo reports only
 * through the SDK log, so results are found by scanning ShadowLog's "LeyoGameSDK_Log" entries, not
 * through callbacks.
 */
package com.vellalia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.pay.test.LeyoPayTestActivity;
import com.vellalia.sdk.pay.test.LeyoPayTestApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** The demo app's "pay" and "querOrder" buttons. */
public class LeyoPayTestActivityTest extends PayTestBase {

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("LeyoGameSDK_Log").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void payButtonPaysAndQueryButtonConsumesThePaidOrders() throws Exception {
        // Fails early if the test runs under any application other than the demo's.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LeyoPayTestApplication);
        LeyoPayTestActivity demo = Robolectric.buildActivity(LeyoPayTestActivity.class).setup().get();
        waitFor("the demo's login", () -> LeyoGameServerLogin.getInstance().isLogin());

        demo.findViewById(R.id.btn_test_pay).performClick();
        Dialog dialog = payDialog();
        assertEquals("商城钻石1", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("¥ 6.0", ((TextView) dialog.findViewById(R.id.tv_product_price)).getText().toString());
        dialog.findViewById(R.id.btn_pay).performClick();
        // The Alipay path cannot succeed here, so the demo's payFailed log marks the end of the
        // attempt. The order ids are read after it.
        waitFor("payFailed", () -> logged("payFailed errMsg: "));
        JSONObject order = new JSONObject(server.lastRequest("/api/v2.payment/createOrder"));
        assertEquals("shop_diamond_300", order.getString("product_id"));
        String orderId = new JSONObject(server.lastRequest("/api/v2.payment/unifiedOrder")).getString("order_id");

        server.markPaid(orderId);
        demo.findViewById(R.id.btn_test_query_order).performClick();
        // The query button consumes each paid order, which shows up as a cost request naming that
        // order.
        waitFor("consume", () -> String.valueOf(server.lastRequest("/api/v2.payment/cost")).contains(orderId));
        assertTrue(logged("queryOrder onResult: {\"data\":[{\"order_id\":\"" + orderId + "\""));
        final AtomicReference<String> left = new AtomicReference<>();
        // A fresh query after the consume must find nothing left.
        LeyoPay.getInstance().queryOrder(left::set);
        waitFor("queryOrder", () -> left.get() != null);
        assertEquals("{\"data\":[]}", left.get());
    }
}
