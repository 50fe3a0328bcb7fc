/*
 * Checks LeyoPay.queryOrder and LeyoPay.consume against the test server. Orders made with
 * PayTestBase.newOrder are listed only once marked paid, and consuming a paid order removes it
 * from the list. Both helpers turn the asynchronous callback into a string by polling an
 * AtomicReference.
 */
package com.vellalia.sdk.pay;

import static org.junit.Assert.assertEquals;

import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** LeyoPay.queryOrder lists paid, unconsumed orders; LeyoPay.consume uses one up. */
public class PayOrderTest extends PayTestBase {

    private static String queryOrder() {
        final AtomicReference<String> result = new AtomicReference<>();
        LeyoPay.getInstance().queryOrder(result::set);
        waitFor("queryOrder", () -> result.get() != null);
        return result.get();
    }

    private static String consume(String orderId) {
        final AtomicReference<String> result = new AtomicReference<>();
        LeyoPay.getInstance().consume(orderId, new LeyoConsumeCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailed(String err) {
                result.set("failed " + err);
            }
        });
        waitFor("consume", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void paidOrderIsListedUntilConsumed() throws Exception {
        initAndGuestLogin();
        String paid = newOrder();
        String unpaid = newOrder();
        server.markPaid(paid);
        JSONArray orders = new JSONObject(queryOrder()).getJSONArray("data");
        assertEquals(1, orders.length());
        assertEquals(paid, orders.getJSONObject(0).getString("order_id"));
        assertEquals("p1", orders.getJSONObject(0).getString("product_id"));
        assertEquals(600, orders.getJSONObject(0).getInt("amount"));

        // An unpaid order cannot be consumed, nor can one already consumed. Both give the same
        // failure message.
        assertEquals("failed no paid order to consume", consume(unpaid));
        assertEquals("success", consume(paid));
        assertEquals("{\"data\":[]}", queryOrder());
        assertEquals("failed no paid order to consume", consume(paid));
    }

    @Test
    public void queryOrderGivesAnEmptyListWhenTheServerCannotBeReached() {
        initAndGuestLogin();
        server.markPaid(newOrder());
        // Pointing the server at port 1 makes every request fail, yet queryOrder still answers
        // with an empty data array instead of an error.
        System.setProperty("leyo.server", "http://127.0.0.1:1");
        assertEquals("{\"data\":[]}", queryOrder());
    }
}
