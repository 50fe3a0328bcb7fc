/*
 * Runs a WeChat login and turns the result into a cached openid. initSDK creates and registers the
 * IWXAPI, and it must run before login, which fails at once without it. login first reuses a
 * cached openid; otherwise it sends a SendAuth request, and the caller must forward WeChat's reply
 * to handleResp. handleResp exchanges the returned code for an openid through an encrypted post.
 * Every outcome ends in loginSucc or loginFail, which notify the callback held in a field, so only
 * the most recent login call's callback is told.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoWXLogin {

    private static LeyoWXLogin instance;
    private Activity mActivity;
    private String mAppid;
    private IWXAPI api;
    /**
     * Preference key for the cached openid; an empty value means no session, which is what logout
     * writes.
     */
    private final String LEYO_WX_OPENID = "leyo_wx_openid";
    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;

    public static LeyoWXLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoWXLogin.class) {
                instance = new LeyoWXLogin();
            }
        }
        return instance;
    }

    /**
     * Also sets the activity used later for preferences, the network call and the package name.
     */
    public void initSDK(Activity activity, String appid) {
        this.mActivity = activity;
        this.mAppid = appid;
        api = WXAPIFactory.createWXAPI(mActivity, mAppid, true);
        api.registerApp(mAppid);
    }

    /**
     * Checks run in order: SDK created, WeChat installed, cached openid, and only then a new
     * authorization request.
     */
    public void login(LeyoThirdLoginCallback callback) {
        this.mLeyoThirdLoginCallback = callback;

        if (api == null) {
            loginFail("WeChat SDK not initialized");
            return;
        }

        if (!api.isWXAppInstalled()) {
            loginFail("WeChat client not installed");
            return;
        }

        String openid = SPUtil.getStringSP(mActivity, LEYO_WX_OPENID);
        // A cached openid is returned without contacting WeChat or the server.
        if (!TextUtils.isEmpty(openid)) {
            loginSucc(openid);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_leyo";
        api.sendReq(req);
    }

    /**
     * Responses other than SendAuth.Resp are ignored and leave the callback un-notified.
     */
    public void handleResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            LeyoLogUtil.logI("handleResp: " + resp.errCode);
            // On ERR_OK the one-time code is exchanged for an openid; any other code fails with
            // WeChat's code and text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                getOpenId(resp.code);
            } else {
                loginFail("errCode: " + resp.errCode + " ,errMsg: " + resp.errStr);
            }
        }
    }


    /**
     * Sends the code with the app's package name; mActivity must have been set by initSDK or this
     * throws and is only logged.
     */
    private void getOpenId(String code) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("code", code);
            jsonParams.put("package", mActivity.getPackageName());

            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();

            HashMap headers = LeyoHttpParams.getHeaders("LeyoWXLogin", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonParams.toString(), aesKey, iv);

            String url = "https://service.example/api/v2.Oauth/wx_openid";
            NetManager.getInstance(mActivity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoWXLogin login onReqSuccess\n" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // As with the guest login, only status 200 is success; otherwise the
                        // server's message is passed to loginFail.
                        if (jsonObject.getInt("status") == 200) {

                            String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                            JSONObject contentObject = new JSONObject(decryptData);
                            String openid = contentObject.getString("openid");
                            loginSucc(openid);

                        } else {
                            String message = jsonObject.getString("message");
                            loginFail(message);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoWXLogin login Exception2222\n" + e.getMessage());
                        loginFail(e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoWXLogin login onReqFailed\n" + errorMsg);
                    loginFail(errorMsg);
                }
            });

        } catch (Exception e) {
            // Failures while building the request are logged only, so the callback is not notified
            // in that case.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoWXLogin login Exception1111\n" + e.getMessage());
        }
    }

    /**
     * Caches the openid before notifying, so the next login returns early; the second callback
     * argument is always an empty string here.
     */
    private void loginSucc(String openid) {
        SPUtil.setStringSP(mActivity, LEYO_WX_OPENID, openid);

        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginSuccess(openid, "");
        }
    }

    private void loginFail(String msg) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginFailed(msg);
        }
    }

    public String getAppid() {
        return mAppid;
    }

    /**
     * Writing an empty string makes TextUtils.isEmpty in login true, so the next login asks WeChat
     * for authorization again.
     */
    public void logout() {
        SPUtil.setStringSP(mActivity, LEYO_WX_OPENID, "");
    }

}
