/*
 * Runs LeyoPay.pay end to end against the test server. The pay dialog is shown and a way is
 * picked, then the order is created and unified. It is then handed either to the Alipay SDK or to
 * WChatPayResultActivity. One AtomicReference takes the outcome string from
 * PayTestBase.payCallback, and waitFor polls it because results arrive after network work. The
 * WeChat path runs twice in one test: once unpaid, once after the server marks the order paid.
 */
package com.vellalia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellalia.sdk.pay.wchat.WChatPayResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** LeyoPay.pay through the pay dialog to Alipay and WeChat. */
public class LeyoPayTest extends PayTestBase {

    private final AtomicReference<String> result = new AtomicReference<>();

    private Dialog startPay() {
        LeyoPay.getInstance().pay(activity, DIAMONDS, payCallback(result));
        return payDialog();
    }

    @Test
    public void alipayOrdersThenFailsWithTheAlipaySdksMemo() throws Exception {
        initAndGuestLogin();
        Dialog dialog = startPay();
        assertEquals("钻石", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        // The price string is in hundredths: "600" shows as ¥ 6.0 and is sent as amount 600.
        assertEquals("¥ 6.0", ((TextView) dialog.findViewById(R.id.tv_product_price)).getText().toString());
        dialog.findViewById(R.id.btn_pay).performClick();
        waitFor("pay result", () -> result.get() != null);

        JSONObject order = new JSONObject(server.lastRequest("/api/v2.payment/createOrder"));
        assertEquals(androidId, order.getString("uid"));
        assertEquals(600, order.getInt("amount"));
        assertEquals("p1", order.getString("product_id"));
        // pay_type 2 is the code the dialog reports for the Alipay item, as PayDialogTest shows.
        assertEquals(2, order.getInt("pay_type"));
        String orderId = new JSONObject(server.lastRequest("/api/v2.payment/unifiedOrder")).getString("order_id");
        assertTrue(orderId.startsWith("LY"));
        // PayTask.payV2 answers 5000 "重复请求" (its 3 s guard against Robolectric's young clock) or,
        // later, 4000 "系统繁忙，请稍后再试": never 9000, so the memo comes back and no order is checked.
        assertTrue(result.get(), result.get().matches("failed \\S+"));
        // Because the payment never succeeds, no checkOrder request names this order id.
        assertFalse(String.valueOf(server.lastRequest("/api/v2.payment/checkOrder")).contains(orderId));
        // getPayType keeps the last way chosen: 2 here, and 7 after a WeChat payment.
        assertEquals(2, LeyoPay.getInstance().getPayType());
    }

    @Test
    public void closingTheDialogCancels() {
        initAndGuestLogin();
        Dialog dialog = startPay();
        dialog.findViewById(R.id.leyo_pay_btn_close).performClick();
        assertEquals("cancel", result.get());
        assertFalse(dialog.isShowing());
    }

    /** Picks WeChat, drives WChatPayResultActivity through a pause and resume, and confirms. */
    private String payByWeChat(boolean markPaid) throws Exception {
        // Clears the previous outcome so that a second run in the same test waits for its own
        // result.
        result.set(null);
        Dialog dialog = startPay();
        dialog.findViewById(R.id.leyo_pay_wchat_item).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
        // The activity starts only after the order calls return, so the test polls for it instead
        // of reading it at once.
        waitFor("WChatPayResultActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a second run finds only its
        // own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WChatPayResultActivity.class.getName(), intent.getComponent().getClassName());
        String orderId = intent.getStringExtra("payOrderId");
        assertEquals("p1", intent.getStringExtra("productId"));
        assertEquals("Sign=WXPay", new JSONObject(intent.getStringExtra("payData"))
                .getJSONObject("payInfo").getString("package"));

        ActivityController<WChatPayResultActivity> wx =
                Robolectric.buildActivity(WChatPayResultActivity.class, intent).setup();
        View resultView = wx.get().findViewById(R.id.rl_wchat_pay_result);
        assertEquals(View.GONE, resultView.getVisibility());
        // The result view appears only after the page has been paused and resumed, as when the
        // user comes back from paying.
        wx.pause().resume();
        assertEquals(View.VISIBLE, resultView.getVisibility());
        if (markPaid) {
            // Whether the order is marked paid before confirming decides whether the order query
            // on confirm succeeds.
            server.markPaid(orderId);
        }
        wx.get().findViewById(R.id.btn_wchat_pay_confirm).performClick();
        waitFor("pay result", () -> result.get() != null);
        assertTrue(wx.get().isFinishing());
        assertEquals(7, LeyoPay.getInstance().getPayType());
        return orderId;
    }

    @Test
    public void wechatConfirmQueriesTheOrder() throws Exception {
        initAndGuestLogin();
        payByWeChat(false);
        // Unpaid, the confirm fails with "unpaid". The paid second run succeeds with the product
        // and order id.
        assertEquals("failed unpaid", result.get());
        String orderId = payByWeChat(true);
        assertEquals("succeed p1 " + orderId, result.get());
    }
}
