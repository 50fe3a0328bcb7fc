/*
 * Gives SDK tests a shared local server, singletons cleared by reflection before each test, a
 * fresh activity, and helpers that drive Robolectric's main looper while real threads answer
 * requests. Subclasses reach a ready state with initSdk or initAndGuestLogin and block on
 * callbacks with waitFor. They call settle to let pending work run out, and garbleReplies to send
 * later requests to a server whose replies do not decrypt. The leyo.server property switches
 * between the two servers, and setUpSdk resets it every time.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.os.Looper;
import android.provider.Settings;

import com.vellalia.sdk.auth.RealNameSDK;
import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.LeyoInitParam;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.email.LeyoEmail;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLogin;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.LeyoLoginView;
import com.vellalia.sdk.core.login.LeyoMobileLogin;
import com.vellalia.sdk.core.login.LeyoQQLogin;
import com.vellalia.sdk.core.login.LeyoTouristLogin;
import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.redeemCode.LeyoRedeemCode;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.vellalia.sdk.core.utils.ToastUtils;
import com.vellalia.sdk.pay.LeyoPay;
import com.vellalia.sdk.protocol.LeyoPrivacyView;
import com.vellalia.sdk.protocol.ProtocolViewSDK;
import com.vellalia.sdk.stub.LeyoServerStub;
import com.vellalia.sdk.view.LeyoTipDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Every test starts with fresh SDK singletons, a new Android ID (so the stand-in sees a new user)
 * and leyo.server pointing at the in-process server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static so one server serves every test in the JVM. It is started on first use and never
     * stopped here.
     */
    protected static LeyoServerStub server;
    /**
     * Base URL of the garbling server, made on the first garbleReplies call and reused afterwards.
     */
    private static String garbledUrl;
    protected Activity activity;
    protected String androidId;

    /**
     * Classes whose static fields of their own type hold a singleton. Each such field is nulled
     * before every test so the next getInstance builds a new one.
     */
    private static final Class<?>[] SINGLETONS = {LeyoCore.class, LeyoSDK.class, LeyoGameServerLogin.class,
            LeyoLogin.class, LeyoLoginView.class, LeyoTouristLogin.class, LeyoMobileLogin.class, LeyoWXLogin.class,
            LeyoQQLogin.class, LeyoGameServerData.class, LeyoTracking.class, LeyoEmail.class, LeyoRedeemCode.class,
            LeyoPay.class, LeyoTipDialog.class, RealNameSDK.class, ProtocolViewSDK.class, LeyoPrivacyView.class,
            ToastUtils.class};

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = LeyoServerStub.start();
        }
        // Reset each time because garbleReplies repoints it for the rest of a test.
        System.setProperty("leyo.server", server.getUrl());
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields declared with exactly the class's own type are cleared; every other
                // static field keeps its value between tests.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A UUID has 32 hex digits once its four hyphens go, and the first 16 are kept. A new id
        // per test makes the server see a new device.
        androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        // Stored in Robolectric's secure settings, so code reading ANDROID_ID through the content
        // resolver gets this test's value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Runs the main looper (and its clock) until cond holds; fails after about 20 s. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        // At most 400 rounds, each advancing the looper clock 50 ms and sleeping 50 ms for real:
        // about 20 s of each. The sleep lets background HTTP threads progress, and the idle runs
        // the callbacks they post.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop so a condition that turned true on the last round still
        // passes.
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Lets requests that a test expects not to answer have their chance; then the looper is idle. */
    protected static void settle() {
        // Ten rounds of 100 ms looper time and 50 ms sleep, with no condition to stop early: about
        // half a second real and one second of looper clock.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Points the SDK at a server whose every reply is status 200 with data that does not decrypt. */
    protected static void garbleReplies() throws IOException {
        // Made only once; later calls just point leyo.server at it again.
        if (garbledUrl == null) {
            // Port 0 lets the system pick a free port, read back through getAddress after start.
            HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            garbled.createContext("/", exchange -> {
                // A well-formed envelope with status 200 but a data field that does not decrypt,
                // so failures come from decoding, not from transport.
                byte[] reply = "{\"status\":200,\"message\":\"ok\",\"data\":\"garbled\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            garbled.start();
            garbledUrl = "http://127.0.0.1:" + garbled.getAddress().getPort();
        }
        System.setProperty("leyo.server", garbledUrl);
    }

    protected static LeyoInitParam initParam(String appid) {
        return new LeyoInitParam.Builder().setLeyoAppid(appid).setDid("did").setChannel("test")
                .setLogDebug(true).setNetDebug(true).build();
    }

    /** initSDK with a good param; returns the realNameType it reported. */
    protected int initSdk() {
        // Holds {1 or 0 for success, realNameType}; it stays null until the callback runs, which
        // is what waitFor polls.
        final AtomicReference<int[]> result = new AtomicReference<>();
        LeyoSDK.getInstance().initSDK(activity, initParam("app-1"), new LeyoSDKInitCallback() {
            @Override
            public void onInitialized(boolean successfully, int realNameType) {
                result.set(new int[]{successfully ? 1 : 0, realNameType});
            }
        });
        waitFor("init", () -> result.get() != null);
        // Checked after waitFor, so a failed init shows as its own assertion rather than a
        // timeout.
        assertTrue("init failed", result.get()[0] == 1);
        return result.get()[1];
    }

    /** initSDK, then a guest login through LeyoSDK; returns the login result. */
    protected LeyoLoginResult initAndGuestLogin() {
        initSdk();
        final AtomicReference<Object> result = new AtomicReference<>();
        LeyoSDK.getInstance().login(new LeyoLoginParam.Builder().isAccountLogin(false).build(), loginCallback(result));
        waitFor("login", () -> result.get() != null);
        // A String here is the failure message, shown in the assertion text.
        assertTrue("login failed: " + result.get(), result.get() instanceof LeyoLoginResult);
        return (LeyoLoginResult) result.get();
    }

    /** A login callback that keeps the LeyoLoginResult, or the failure message as a String. */
    protected static LeyoLoginCallback loginCallback(final AtomicReference<Object> result) {
        return new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
                result.set(loginResult);
            }

            @Override
            public void onLoginFailed(String errMsg) {
                result.set(errMsg);
            }
        };
    }

    /** The text of a TextView in a dialog. */
    protected static String textOf(Dialog dialog, int id) {
        // Throws ClassCastException when id is not a TextView, and NullPointerException when the
        // dialog has no such view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the latest ToastUtils toast (its leyo_toast_view), or null when none showed. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast carries its own view, so the text comes from leyo_toast_content inside it
        // rather than from the Toast itself.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.vellalia.sdk.core.R.id.leyo_toast_content)).getText().toString();
    }

    /** Starts a web-view activity with url under key; its WebView loads it and its back icon finishes it. */
    protected static void assertWebViewOpens(Class<? extends Activity> type, String key, int webViewId, int backId) {
        String url = "http://docs.example/" + key;
        Activity page = Robolectric.buildActivity(type, new Intent().putExtra(key, url)).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl());
        // The back view must finish the page; isFinishing is how Robolectric shows that.
        page.findViewById(backId).performClick();
        assertTrue(page.isFinishing());
    }
}
