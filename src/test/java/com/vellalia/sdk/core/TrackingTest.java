/*
 * Sends ad, flow, behaviour and pay events through LeyoTracking. It checks the local ad count and
 * ARPU, the "BI事件" tip dialog shown for each reported event, and the events read back by the query
 * calls. Queries answer through got, either a JSON array string or a code and a message. When
 * logged out, nothing is counted or shown and queries fail with -2.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.tracking.LeyoEventType;
import com.vellalia.sdk.core.tracking.LeyoQuerySDKEventParam;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** LeyoTracking: ad, flow, behaviour and pay events, their totals and the queries. */
public class TrackingTest extends SdkTestBase {

    private final LeyoTracking tracking = LeyoTracking.getInstance();
    private final AtomicReference<String> got = new AtomicReference<>();
    private final LeyoQuerySDKEventCallback query = new LeyoQuerySDKEventCallback() {
        public void onSuccess(String response) { got.set(response); }
        public void onFailed(String code, String err) { got.set(code + " " + err); }
    };

    /**
     * Collects the messages of every shown AlertDialog titled "BI事件". Tips appear as reports
     * complete, so tests poll this list until it reaches the expected size.
     */
    private static List<String> biTips() {
        List<String> tips = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "BI事件".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                tips.add(shadowOf((AlertDialog) d).getMessage().toString());
            }
        }
        return tips;
    }

    private JSONArray awaitArray() throws Exception {
        waitFor("query", () -> got.get() != null);
        return new JSONArray(got.getAndSet(null));
    }

    @Test
    public void eventsAreCountedSentAndQueriedBack() throws Exception {
        initAndGuestLogin();
        for (String ecpm : new String[]{"12.5", "30", "7.5"}) {
            tracking.adLogEvent("ad-1", "src-1", ecpm);
        }
        assertEquals(3, tracking.getAdCount());
        // The three ecpm values sum to 12.5 + 30 + 7.5 = 50, and getArpu returns 0.05, which
        // matches that sum divided by 1000.
        assertEquals(0.05, tracking.getArpu(), 1e-9);
        tracking.flowEvent("ad-2", "src-2", "3.5");
        tracking.sendEvent("level_up");
        tracking.sendEvent("first_pay");
        String orderId = "order-" + androidId;
        tracking.payEvent(orderId, "600", LeyoEventType.PAY_WX);
        // Seven tips are three ad tips, one flow tip, two behaviour tips and one pay tip. Only
        // five messages are checked, leaving out the ecpm 30 tip and the first_pay tip.
        waitFor("seven tips", () -> biTips().size() == 7);
        assertTrue(biTips().containsAll(List.of("激励视频广告上报成功\necpm: 12.5", "激励视频广告上报成功\necpm: 7.5",
                "信息流广告上报成功\necpm: 3.5", "关键行为上报成功\nevent_id: level_up", "内购上报成功\namount: 600\norderId: " + orderId)));
        assertEquals(3, tracking.getAdCount()); // the flow ad is not counted

        tracking.querySdkBehaviors(query);
        JSONArray behaviors = awaitArray();
        assertEquals(2, behaviors.length());
        // the two events go out on NetManager's pool of three threads, so they may arrive in either order
        assertEquals(Set.of("level_up", "first_pay"), Set.of(behaviors.getJSONObject(0).getString("event_id"),
                behaviors.getJSONObject(1).getString("event_id")));
        // Querying by the Behaviors type through LeyoSDK returns the same array as
        // querySdkBehaviors.
        LeyoSDK.getInstance().querySDKEvent(new LeyoQuerySDKEventParam.Builder()
                .setQueryType(LeyoEventType.LeyoQuerySDKEventType_Behaviors).build(), query);
        assertEquals(behaviors.toString(), awaitArray().toString());

        LeyoSDK.getInstance().querySDKEvent(new LeyoQuerySDKEventParam.Builder()
                .setQueryType(LeyoEventType.LeyoQuerySDKEventType_Purchase).setOrderId(orderId).build(), query);
        // The Purchase query filters by order id, and its single entry echoes the id, amount and
        // pay type given to payEvent.
        JSONArray purchases = awaitArray();
        assertEquals(1, purchases.length());
        JSONObject pay = purchases.getJSONObject(0);
        assertEquals(orderId, pay.getString("order_id"));
        assertEquals("600", pay.getString("amount"));
        assertEquals(LeyoEventType.PAY_WX, pay.getString("type"));
    }

    @Test
    public void loggedOutNothingIsCountedOrSentAndQueriesFailWithMinus2() {
        initSdk();
        tracking.adLogEvent("ad-1", "src-1", "12.5");
        tracking.flowEvent("ad-2", "src-2", "3.5");
        tracking.sendEvent("level_up");
        tracking.payEvent("order-1", "600", LeyoEventType.PAY_ALIPAY);
        tracking.querySdkBehaviors(query);
        // Logged out, both query paths fail at once with code -2, so got is read without waiting.
        assertEquals("-2 user not login", got.getAndSet(null));
        LeyoSDK.getInstance().querySDKEvent(new LeyoQuerySDKEventParam.Builder()
                .setQueryType(LeyoEventType.LeyoQuerySDKEventType_Behaviors).build(), query);
        assertEquals("-2 user not login", got.getAndSet(null));
        // Once queued work has settled, the count, the ARPU and the tips must all still be empty.
        settle();
        assertEquals(0, tracking.getAdCount());
        assertEquals(0.0, tracking.getArpu(), 0);
        assertTrue(biTips().isEmpty());
    }
}
