/*
 * Checks LeyoRedeemCode's switch, recorded as "open 0" or "open 1", and useRedeemCode. A used code
 * yields its content as a JSON array string, and a failure yields a code and a message joined by a
 * space. As in the other tests, await waits for got to fill and then clears it for the next call.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.redeemCode.LeyoRedeemCode;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** LeyoRedeemCode: the switch and the use of a code. */
public class RedeemCodeTest extends SdkTestBase {

    private final AtomicReference<String> got = new AtomicReference<>();
    private final LeyoRedeemCodeCallback use = new LeyoRedeemCodeCallback() {
        public void onSuccess(String content) { got.set(content); }
        public void onFailed(String code, String msg) { got.set(code + " " + msg); }
    };

    private String await() {
        waitFor("an answer", () -> got.get() != null);
        return got.getAndSet(null);
    }

    @Test
    public void aCodeGivesItsContentOnceAndTheSwitchIsOpenOnlyLoggedIn() throws Exception {
        LeyoRedeemCode redeem = LeyoRedeemCode.getInstance();
        redeem.redeemCodeSwitch(activity, isOpen -> got.set("open " + isOpen));
        // When logged out, the switch answers at once, so got is read without waiting.
        assertEquals("open 0", got.getAndSet(null)); // logged out

        initAndGuestLogin();
        redeem.redeemCodeSwitch(activity, isOpen -> got.set("open " + isOpen));
        assertEquals("open 1", await());

        redeem.useRedeemCode(activity, "VIP666", use);
        // The content lists each reward as an object with productId, num and productName.
        JSONArray content = new JSONArray(await());
        assertEquals(2, content.length());
        assertEquals("diamond", content.getJSONObject(0).getString("productId"));
        assertEquals("66", content.getJSONObject(0).getString("num"));
        assertEquals("金币", content.getJSONObject(1).getString("productName"));

        // A code can be used once: the second use fails with 400, and an unknown code fails with
        // 404.
        redeem.useRedeemCode(activity, "VIP666", use);
        assertEquals("400 this code was already used", await());
        redeem.useRedeemCode(activity, "NO-SUCH-CODE", use);
        assertEquals("404 unknown code", await());
    }

    @Test
    public void garbledRepliesFailTheCodeAndCloseTheSwitch() throws Exception {
        initAndGuestLogin();
        garbleReplies();
        LeyoRedeemCode.getInstance().redeemCodeSwitch(activity, isOpen -> got.set("open " + isOpen));
        // With garbled replies the switch reports closed instead of failing, while using a code
        // fails with a code starting "500 ".
        assertEquals("open 0", await());
        LeyoRedeemCode.getInstance().useRedeemCode(activity, "VIP666", use);
        assertTrue(await().startsWith("500 "));
    }
}
