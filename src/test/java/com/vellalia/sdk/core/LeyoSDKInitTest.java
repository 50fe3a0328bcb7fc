package com.vellalia.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLoginType;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class LeyoSDKInitTest extends SdkTestBase {

    @Test
    public void initThenGuestLoginGivesTheStandInsUserId() {
        assertEquals(1, initSdk());
        assertTrue(LeyoCore.getInstance().isInitSDK());
        LeyoLoginResult result = initAndGuestLoginAfterInit();
        assertEquals(LeyoLoginType.TOURIST, result.getLoginType());
        assertEquals(androidId, result.getUid());
        assertFalse(result.getUserId().isEmpty());
        assertEquals(result.getUserId(), LeyoGameServerLogin.getInstance().getLoginUserId());
    }

    @Test
    public void initWithEmptyAppidFails() {
        final AtomicReference<int[]> result = new AtomicReference<>();
        LeyoSDK.getInstance().initSDK(activity, initParam(""), new LeyoSDKInitCallback() {
            @Override
            public void onInitialized(boolean successfully, int realNameType) {
                result.set(new int[]{successfully ? 1 : 0, realNameType});
            }
        });
        waitFor("init", () -> result.get() != null);
        assertArrayEquals(new int[]{0, 1}, result.get());
    }

    private LeyoLoginResult initAndGuestLoginAfterInit() {
        final AtomicReference<Object> result = new AtomicReference<>();
        LeyoSDK.getInstance().login(new com.vellalia.sdk.core.login.LeyoLoginParam.Builder().isAccountLogin(false).build(),
                loginCallback(result));
        waitFor("login", () -> result.get() != null);
        return (LeyoLoginResult) result.get();
    }
}
