/*
 * Tests account login end to end. LeyoSDK.login with an account param opens the login dialog, and
 * the privacy tick gates its buttons. Each route (guest, phone code, WeChat, QQ) logs in against
 * the local server stub, whose recorded requests the tests read. result holds the callback's
 * LeyoLoginResult or error string. awaitSuccess empties it, so one test can wait for several
 * logins in turn. Every test starts initialised but logged out, with a new device id.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrania.leyo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLogin;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.LeyoLoginType;
import com.vellalia.sdk.core.login.LeyoQQLogin;
import com.vellalia.sdk.core.login.LeyoTouristLogin;
import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.core.login.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.core.login.activity.UserWebViewActivity;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Account login through the login dialog (LeyoLoginView), and logout. */
public class AccountLoginTest extends SdkTestBase {

    /**
     * The two URLs are compared with the ones the privacy-text links open.
     */
    private static final LeyoLoginParam PARAM = new LeyoLoginParam.Builder().isAccountLogin(true)
            .setPrivacyUrl("https://docs.test/privacy.html").setUserUrl("https://docs.test/user.html").build();
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void init() {
        initSdk();
    }

    /** LeyoSDK.login with an account param; the login dialog it opened, or null when none. */
    private Dialog accountLogin() {
        Dialog before = ShadowDialog.getLatestDialog();
        LeyoSDK.getInstance().login(PARAM, loginCallback(result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared with the dialog from before the call so an older dialog is not taken for a new
        // one, and btn_tourist_login marks the login dialog. Null means the call went on without
        // showing it.
        return dialog != before && dialog.findViewById(R.id.btn_tourist_login) != null ? dialog : null;
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(dialog.findViewById(id).performClick());
    }

    private static String toast() {
        // The main looper is idled first so a pending toast shows. This throws when no toast was
        // shown at all.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.leyo_toast_content)).getText().toString();
    }

    private LeyoLoginResult awaitSuccess(int type) {
        waitFor("login", () -> result.get() != null);
        assertTrue("login failed: " + result.get(), result.get() instanceof LeyoLoginResult);
        // getAndSet(null) empties the slot so the next waitFor waits for a new callback.
        LeyoLoginResult r = (LeyoLoginResult) result.getAndSet(null);
        assertEquals(type, r.getLoginType());
        return r;
    }

    /** A good phone number of this test's user. */
    private String phone() {
        // The same number throughout one test. floorMod keeps the hash within 0..999999999 even
        // when it is negative, and %09d pads it to nine digits. For example, a hash of -5 gives
        // 999999995, hence 13999999995.
        return String.format("13%09d", Math.floorMod(androidId.hashCode(), 1000000000));
    }

    /** Phone login in an open dialog: a code from the stand-in, then the login button. */
    private LeyoLoginResult phoneLogin(Dialog dialog, String phone) {
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(phone);
        click(dialog, R.id.btn_get_code);
        // Waits until the stub holds a code for this phone and its latest send_code request names
        // the phone.
        waitFor("code", () -> server.lastCode(phone) != null && server.lastRequest("/api/v2.Oauth/send_code").contains(phone));
        ((EditText) dialog.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        click(dialog, R.id.btn_mobile_login);
        return awaitSuccess(LeyoLoginType.MOBILE);
    }

    @Test
    public void withoutThePrivacyTickLoginButtonsOnlyToastAndItsLinksOpenTheParamsPages() {
        Dialog dialog = accountLogin();
        assertNotNull(dialog);
        for (int id : new int[]{R.id.btn_tourist_login, R.id.btn_mobile_login, R.id.btn_wx_login, R.id.btn_qq_login}) {
            click(dialog, id);
            // Each button is refused with the same toast and nothing is sent, so result stays null
            // and the dialog stays open.
            assertEquals("请先勾选同意《用户协议》和《隐私政策》", toast());
        }
        settle();
        assertNull(result.get());
        assertTrue(dialog.isShowing());

        // Each index falls inside one link: just after "同意《" for the user agreement, and after
        // "同意《用户协议》和《" for the privacy policy.
        assertEquals(PARAM.mUserUrl, pageOfLinkAt(dialog, "同意《".length(), UserWebViewActivity.class, R.id.webview_user_content));
        assertEquals(PARAM.mPrivacyUrl, pageOfLinkAt(dialog, "同意《用户协议》和《".length(), PrivacyWebViewActivity.class, R.id.webview_privacy_content));
    }

    /** Clicks the privacy text's link at index; the URL that the page it started loads. */
    private String pageOfLinkAt(Dialog dialog, int index, Class<? extends Activity> page, int webViewId) {
        TextView privacy = dialog.findViewById(R.id.tv_privacy_desc);
        // A zero-width range returns only the spans covering that one character, so only that link
        // is clicked.
        for (ClickableSpan span : ((Spanned) privacy.getText()).getSpans(index, index, ClickableSpan.class)) {
            span.onClick(privacy);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is used to build the real page, so its WebView's loaded URL can be
        // read.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(page, started).setup().get().findViewById(webViewId);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void touristLoginMakesAnAccountAndTheNextAccountLoginSkipsTheDialog() throws Exception {
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        click(dialog, R.id.btn_tourist_login);
        LeyoLoginResult first = awaitSuccess(LeyoLoginType.TOURIST);
        // The login request must carry the uid that came back, and the account must have been made
        // for this test's Android ID.
        JSONObject sent = new JSONObject(server.lastRequest("/api/v2.Oauth/login"));
        assertEquals(first.getUid(), sent.getString("uid"));
        assertTrue(first.getUid().startsWith("ly"));
        assertEquals(androidId, new JSONObject(server.lastRequest("/api/v2.Oauth/create_account")).getString("device_id"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Null means no dialog: the stored guest session is reused, returning the same uid and
        // userId.
        assertNull(accountLogin());
        LeyoLoginResult second = awaitSuccess(LeyoLoginType.TOURIST);
        assertEquals(first.getUid(), second.getUid());
        assertEquals(first.getUserId(), second.getUserId());
    }

    @Test
    public void phoneLoginNeedsAGoodNumberAndTheCodeTheStandInSent() {
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("1380013800");
        click(dialog, R.id.btn_get_code);
        assertEquals("请输入正确的手机号!", toast());

        ((EditText) dialog.findViewById(R.id.et_phone)).setText(phone());
        ((EditText) dialog.findViewById(R.id.et_code)).setText("000000"); // no code was sent yet
        // The wrong code fails with the server's message, given both to the callback and as a
        // toast, and the dialog stays open.
        click(dialog, R.id.btn_mobile_login);
        waitFor("failure", () -> result.get() != null);
        assertEquals("wrong verify code", result.getAndSet(null));
        assertEquals("wrong verify code", toast());
        assertTrue(dialog.isShowing());

        // Once a real code is used, the uid is the phone number itself.
        assertEquals(phone(), phoneLogin(dialog, phone()).getUid());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatIsNotInstalledButItsAnswerThroughWXEntryActivityLogsIn() throws Exception {
        // The WeChat client is reported missing, so the button fails at once. Its answer is then
        // delivered by hand through WXEntryActivity, which finishes itself.
        LeyoWXLogin.getInstance().initSDK(activity, "wx0123456789abcdef");
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        click(dialog, R.id.btn_wx_login);
        waitFor("failure", () -> result.get() != null);
        assertEquals("WeChat client not installed", result.getAndSet(null));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // Built from the device id so the code is unique to this test's user. The wx_openid
        // request must carry it along with the package name.
        resp.code = "wx-code-" + androidId;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        LeyoLoginResult r = awaitSuccess(LeyoLoginType.WX);
        JSONObject sent = new JSONObject(server.lastRequest("/api/v2.Oauth/wx_openid"));
        assertEquals(resp.code, sent.getString("code"));
        assertEquals(activity.getPackageName(), sent.getString("package"));
        assertTrue(r.getUid().startsWith("o"));
        assertEquals(r.getUid(), new JSONObject(server.lastRequest("/api/v2.Oauth/login")).getString("uid"));
    }

    @Test
    public void qqLoginGivesTheStandInsOpenId() throws Exception {
        LeyoQQLogin.getInstance().initSDK(activity, "1101");
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        click(dialog, R.id.btn_qq_login);
        LeyoLoginResult r = awaitSuccess(LeyoLoginType.QQ);
        // The openid comes from the session that the Tencent SDK stored under the same app id.
        String openId = Tencent.createInstance("1101", activity, null).loadSession("1101").getString("openid");
        assertEquals(openId, r.getUid());
    }

    @Test
    public void garbledRepliesFailTouristQQAndWeChatLogins() throws Exception {
        LeyoQQLogin.getInstance().initSDK(activity, "1101");
        LeyoWXLogin.getInstance().initSDK(activity, "wx0123456789abcdef");
        // From here on every request reaches the garbling server, so each of the three buttons
        // ends in a String failure.
        garbleReplies();
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        for (int id : new int[]{R.id.btn_tourist_login, R.id.btn_qq_login, R.id.btn_wx_login}) {
            click(dialog, id);
            waitFor("failure", () -> result.get() != null);
            assertTrue(result.getAndSet(null) instanceof String);
        }
        // errCode keeps its default of 0. This WeChat answer fails too, and the dialog stays open.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-" + androidId;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        waitFor("failure", () -> result.get() != null);
        assertTrue(result.get() instanceof String);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logoutForgetsTheTouristOrPhoneSessionAndTheDialogComesBack() {
        Dialog dialog = accountLogin();
        click(dialog, R.id.iv_login_privacy_select);
        click(dialog, R.id.btn_tourist_login);
        awaitSuccess(LeyoLoginType.TOURIST);
        // logout must clear all three login states, so the next accountLogin shows the dialog
        // again.
        LeyoSDK.getInstance().logout(activity);
        assertFalse(LeyoTouristLogin.getInstance().isLogin(activity));
        assertFalse(LeyoLogin.getInstance().isLogin());
        assertFalse(LeyoGameServerLogin.getInstance().isLogin());

        dialog = accountLogin();
        assertNotNull(dialog);
        click(dialog, R.id.iv_login_privacy_select);
        phoneLogin(dialog, phone());
        // The phone session is kept like the guest one, so login skips the dialog until the second
        // logout.
        assertNull(accountLogin()); // remembered
        awaitSuccess(LeyoLoginType.MOBILE);
        LeyoSDK.getInstance().logout(activity);
        assertNotNull(accountLogin());
    }
}
