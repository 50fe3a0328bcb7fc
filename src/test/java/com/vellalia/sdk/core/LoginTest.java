/*
 * Runs the parameter, deprecated LeyoLoginType and lyLogin paths of LeyoSDK. For each it checks
 * the login result and the JSON body that server last received for that endpoint. awaitLogin waits
 * for loginCallback to fill result, requires a TOURIST LeyoLoginResult and clears it for the next
 * login. A further test checks that pausing another activity after login reports the seconds it
 * spent resumed through the online request.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.LeyoLoginType;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Guest, deprecated and union logins through LeyoSDK, and the online time that follows a login. */
public class LoginTest extends SdkTestBase {

    private final AtomicReference<Object> result = new AtomicReference<>();

    private LeyoLoginResult awaitLogin() {
        waitFor("login", () -> result.get() != null);
        // A failed login leaves a String in result, and the message includes it so the assertion
        // shows why.
        assertTrue("login failed: " + result.get(), result.get() instanceof LeyoLoginResult);
        LeyoLoginResult r = (LeyoLoginResult) result.getAndSet(null);
        assertEquals(LeyoLoginType.TOURIST, r.getLoginType());
        return r;
    }

    @Test
    public void guestDeprecatedAndUnionLoginsGiveTheStandInsUserId() throws Exception {
        initSdk();
        LeyoSDK.getInstance().login(new LeyoLoginParam.Builder().setUid("player-7").build(), loginCallback(result));
        LeyoLoginResult byParam = awaitLogin();
        assertEquals("player-7", byParam.getUid());
        // The body carries the uid given to the builder next to the device's androidId.
        JSONObject sent = new JSONObject(server.lastRequest("/api/v2.index/login"));
        assertEquals("player-7", sent.getString("uid"));
        assertEquals(androidId, sent.getString("androidid"));

        LeyoSDK.getInstance().login(LeyoLoginType.REAL_NAME_AFTER, loginCallback(result));
        LeyoLoginResult deprecated = awaitLogin();
        assertEquals(androidId, deprecated.getUid());
        // REAL_NAME_AFTER goes out as realname_type 2. With no uid given, the result's uid is the
        // androidId.
        assertEquals(2, new JSONObject(server.lastRequest("/api/v2.index/login")).getInt("realname_type"));

        LeyoSDK.getInstance().lyLogin("cid-42", loginCallback(result));
        LeyoLoginResult union = awaitLogin();
        assertEquals(androidId, union.getUid());
        assertEquals(deprecated.getUserId(), union.getUserId()); // the stand-in's user of this uid
        // lyLogin with the device uid gets the same user as the deprecated login, while "player-7"
        // got a different one.
        assertFalse(union.getUserId().equals(byParam.getUserId()));
        sent = new JSONObject(server.lastRequest("/api/v2.index/lyLogin"));
        assertEquals("cid-42", sent.getString("cid"));
        // The lyLogin body carries cid but no realname_type.
        assertFalse(sent.has("realname_type"));
    }

    @Test
    public void loginBeforeInitOrWithAGarbledReplyFails() throws Exception {
        LeyoSDK.getInstance().login(new LeyoLoginParam.Builder().build(), loginCallback(result));
        // Before init, both login paths fail at once with the same message, so result is read
        // without waiting.
        assertEquals("sdk do not init", result.getAndSet(null));
        LeyoSDK.getInstance().lyLogin("cid-42", loginCallback(result));
        assertEquals("sdk do not init", result.getAndSet(null));

        initSdk();
        garbleReplies();
        LeyoSDK.getInstance().login(new LeyoLoginParam.Builder().build(), loginCallback(result));
        waitFor("failure", () -> result.get() != null);
        assertTrue(result.get() instanceof String);
        // A garbled reply yields a String failure and leaves isLogin false.
        assertFalse(LeyoGameServerLogin.getInstance().isLogin());
    }

    @Test
    @Config(instrumentedPackages = "com.vellalia.sdk.core.life") // its System.currentTimeMillis on Robolectric's clock
    public void pausingAfterLoginSendsTheSecondsSinceResume() throws Exception {
        String userId = initAndGuestLogin().getUserId();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup(); // resumed
        // Advancing the main looper 42 seconds moves Robolectric's clock, which the life package
        // reads because of the Config above. That is why length must be 42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        other.pause();
        // The online report follows the pause asynchronously, so the test waits until the body
        // names this user.
        waitFor("online", () -> String.valueOf(server.lastRequest("/api/v2.index/online")).contains("\"user_id\":\"" + userId + "\""));
        String online = server.lastRequest("/api/v2.index/online");
        JSONObject sent = new JSONObject(online);
        assertEquals(42, sent.getInt("length"));
        assertEquals(androidId, sent.getString("uid"));

        LeyoGameServerLogin.getInstance().userOnline(activity, "42s");
        settle();
        // After a direct userOnline call with "42s" and a settle, the last online body is
        // unchanged.
        assertEquals(online, server.lastRequest("/api/v2.index/online"));
    }
}
