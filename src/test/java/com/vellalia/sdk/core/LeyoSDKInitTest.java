/*
 * Checks the outcomes of LeyoSDK.initSDK through keep, which stores success as 1 or 0 beside the
 * real-name type, and then a guest login after a good init. Init answers after config and then
 * params. A null param, an empty app id or a refused config fails with {0, 1}. A params failure
 * still succeeds with type 1 but shows no tip dialog.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLoginType;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class LeyoSDKInitTest extends SdkTestBase {

    @Test
    public void initThenGuestLoginGivesTheStandInsUserId() {
        assertEquals(1, initSdk());
        assertTrue(LeyoCore.getInstance().isInitSDK());
        assertEquals("leyo_app-1", LeyoCore.getInstance().getConfigXmlKey()); // config's answer
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化", shadowOf(tip).getTitle().toString());
        // The success tip's message lists the app id and the channel on separate lines.
        assertTrue(shadowOf(tip).getMessage().toString().contains("appid: app-1\nchannel: test"));
        LeyoLoginResult result = initAndGuestLoginAfterInit();
        assertEquals(LeyoLoginType.TOURIST, result.getLoginType());
        assertEquals(androidId, result.getUid());
        assertFalse(result.getUserId().isEmpty());
        assertEquals(result.getUserId(), LeyoGameServerLogin.getInstance().getLoginUserId());
    }

    @Test
    public void aNullParamAnEmptyAppidAndARefusedConfigFailWithType1() {
        // A null param fails at once, so result is read without waiting.
        LeyoSDK.getInstance().initSDK(activity, null, this::keep);
        assertArrayEquals(new int[]{0, 1}, result.get());
        for (String appid : new String[]{"", " "}) { // the stand-in refuses the blank app id " "
            // result is cleared before each attempt so that waitFor sees only this attempt's
            // answer.
            result.set(null);
            LeyoSDK.getInstance().initSDK(activity, initParam(appid), this::keep);
            waitFor("init", () -> result.get() != null);
            assertArrayEquals(new int[]{0, 1}, result.get());
        }
        assertFalse(LeyoCore.getInstance().isInitSDK());
    }

    @Test
    public void aParamsFailureStillInitsWithType1() throws Exception {
        LeyoSDK.getInstance().initSDK(activity, initParam("app-1"), this::keep);
        // one main-looper task at a time until config has answered: params is queued, not yet sent
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each round either runs one due task or, when none is queued, sleeps 50 ms so the network
        // thread can post. That gives at most 400 rounds, about 20 seconds of idle waiting.
        // Stepping one task at a time stops right after config lands, before the params request
        // goes out.
        for (int i = 0; i < 400 && LeyoCore.getInstance().getConfigKey().isEmpty(); i++) {
            if (looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                Thread.sleep(50);
            } else {
                looper.runOneTask();
            }
        }
        // The switch falls between config's answer and the params request, which is why the looper
        // was stepped by hand.
        System.setProperty("leyo.server", "http://127.0.0.1:1"); // nothing listens: params fails
        waitFor("init", () -> result.get() != null);
        assertArrayEquals(new int[]{1, 1}, result.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "初始化" tip
    }

    /**
     * Holds {success, realNameType}, or null while init has not answered.
     */
    private final AtomicReference<int[]> result = new AtomicReference<>();

    private void keep(boolean successfully, int realNameType) {
        result.set(new int[]{successfully ? 1 : 0, realNameType});
    }

    /**
     * Logs in as a guest (isAccountLogin false). The cast assumes loginCallback stored a
     * LeyoLoginResult rather than a failure message.
     */
    private LeyoLoginResult initAndGuestLoginAfterInit() {
        final AtomicReference<Object> result = new AtomicReference<>();
        LeyoSDK.getInstance().login(new com.vellalia.sdk.core.login.LeyoLoginParam.Builder().isAccountLogin(false).build(),
                loginCallback(result));
        waitFor("login", () -> result.get() != null);
        return (LeyoLoginResult) result.get();
    }
}
