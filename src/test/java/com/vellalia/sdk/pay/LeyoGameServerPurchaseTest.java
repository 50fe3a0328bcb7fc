/*
 * Drives LeyoGameServerPurchase's static calls and records each callback as a short string in one
 * list, so a single list comparison checks both outcome and order. The logged-out test never logs
 * in, so every call must answer at once with its own failure form. The other two tests log in as a
 * guest first and wait for the test server's reply.
 */
package com.vellalia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.UnifiedOrderCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** LeyoGameServerPurchase's rules when logged out, for a bad price and a failed unified order. */
public class LeyoGameServerPurchaseTest extends PayTestBase {

    /**
     * Every callback, including the inline ones below, appends one entry here in the order it
     * arrives.
     */
    private final List<String> results = new ArrayList<>();

    private final CreateOrderCallback createOrder = new CreateOrderCallback() {
        @Override
        public void onSucceed(String orderId) {
            results.add("order " + orderId);
        }

        @Override
        public void onFailed(String errMsg) {
            results.add("createOrder " + errMsg);
        }
    };

    private final UnifiedOrderCallback unifiedOrder = new UnifiedOrderCallback() {
        @Override
        public void onSucceed(int payType, String payData) {
            results.add("unified " + payType);
        }

        @Override
        public void onFailed(String errMsg) {
            results.add("unifiedOrder " + errMsg);
        }
    };

    @Test
    public void loggedOutEveryCallFailsWithoutAsking() {
        initSdk();
        LeyoGameServerPurchase.getPayWay(activity, payWay -> results.add("payWay " + payWay));
        LeyoGameServerPurchase.createOrder(activity, 2, DIAMONDS, createOrder);
        LeyoGameServerPurchase.unifiedOrder(activity, "LY1", unifiedOrder);
        LeyoGameServerPurchase.consume(activity, "LY1", new LeyoConsumeCallback() {
            @Override
            public void onSuccess() {
                results.add("consumed");
            }

            @Override
            public void onFailed(String err) {
                results.add("consume " + err);
            }
        });
        LeyoGameServerPurchase.checkOrderResutl(activity, "LY1",
                (status, msg, orderId) -> results.add("checkOrder " + status + " " + msg + " " + orderId));
        LeyoGameServerPurchase.queryOrder(activity, result -> results.add("queryOrder " + result));
        // Logged out, getPayWay reports -1 and the order calls pass "user do not login".
        // checkOrderResutl adds status 2 and echoes the order id, while queryOrder returns an
        // empty data array instead of failing.
        assertEquals(List.of("payWay -1", "createOrder user do not login", "unifiedOrder user do not login",
                "consume user do not login", "checkOrder 2 user do not login LY1", "queryOrder {\"data\":[]}"),
                results);
    }

    @Test
    public void aPriceThatIsNotAnIntegerSendsNoOrder() {
        initAndGuestLogin();
        LeyoGameServerPurchase.createOrder(activity, 2,
                new LeyoPayParam.Builder().setProducutId("p1").setProductName("钻石").setProductPrice("6.00").build(),
                createOrder);
        settle();
        // The failure text is the message Java's integer parsing gives for "6.00", so the price
        // string must be a whole number.
        assertEquals(List.of("createOrder For input string: \"6.00\""), results);
        // No createOrder request carrying the guest's id may reach the server. String.valueOf
        // turns a missing request into "null", which also passes.
        assertFalse(String.valueOf(server.lastRequest("/api/v2.payment/createOrder")).contains(androidId));
    }

    @Test
    public void unifiedOrderFailsWithTheServersMsgWhenItsCodeIsNotSuccess() {
        initAndGuestLogin();
        LeyoGameServerPurchase.unifiedOrder(activity, "LY-unknown", unifiedOrder);
        // An unknown order id makes the server answer with a non-success code, and its msg reaches
        // onFailed unchanged.
        waitFor("unifiedOrder", () -> !results.isEmpty());
        assertEquals(List.of("unifiedOrder order not found"), results);
    }
}
