/*
 * Logs in with QQ through the Tencent SDK and reports the user's openid to a
 * LeyoThirdLoginCallback. initSDK must run first to create the Tencent instance. login then
 * restores any saved session, asks the SDK whether the token is still valid, and falls back to the
 * interactive QQ login when it is not. The interactive result arrives through the shared listener,
 * which also receives the data passed to onActivityResult, so the host activity has to forward its
 * activity results here.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoQQLogin {
    private static LeyoQQLogin instance;
    private Activity mActivity;
    /**
     * Null until initSDK runs; while it is null, login reports a failure and logout does nothing.
     */
    private Tencent mTencent;
    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;
    private String mAppid;

    public static LeyoQQLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoQQLogin.class) {
                instance = new LeyoQQLogin();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity, String appid) {
        mActivity = activity;
        mAppid = appid;
        // The authority passed is the package name followed by ".fileprovider"; for example,
        // com.example.game gives com.example.game.fileprovider.
        mTencent = Tencent.createInstance(appid, mActivity.getApplicationContext(), activity.getPackageName() + ".fileprovider");
        // Tells the Tencent SDK that permission has been granted, on every call to initSDK.
        Tencent.setIsPermissionGranted(true);
    }

    public void login(LeyoThirdLoginCallback leyoThirdLoginCallback) {
        // Stored before the null check so that the failure below reaches this callback.
        mLeyoThirdLoginCallback = leyoThirdLoginCallback;
        if (mTencent == null) {
            loginFail("Tencent SDK not initialized");
            return;
        }
        // Restores the openid and token saved by an earlier login, if there is one, before the
        // validity check.
        JSONObject session = mTencent.loadSession(mAppid);
        LeyoLogUtil.logI("LeyoQQLogin session: " + session);
        if (session != null) {
            initOpenidAndToken(session);
            // If the token is still empty after restoring, the session is loaded again and placed
            // in the SDK's cache.
            if (TextUtils.isEmpty(mTencent.getAccessToken())) {
                //token 无效 缓存一下新的
                mTencent.initSessionCache(mTencent.loadSession(mAppid));
            }
        }
        // A ret of 0 means the token is valid, and success is reported without any UI. Any other
        // ret, or an error, starts the interactive login with scope "all", whose outcome goes to
        // listener; cancel and warning are ignored here.
        mTencent.checkLogin(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                LeyoLogUtil.logI("LeyoQQLogin checkTokenValid onComplete: " + response);
                // A missing ret reads as -1, which counts as an invalid token.
                int ret = ((JSONObject) response).optInt("ret", -1);
                if (ret == 0) {
                    //token 有效
                    JSONObject session = mTencent.loadSession(mAppid);
                    //使用新的token 缓存
                    mTencent.initSessionCache(session);
                    loginSucc();
                } else {
                    //token失效
                    mTencent.login(mActivity, "all", listener);
                }
            }

            @Override
            public void onError(UiError error) {
                LeyoLogUtil.logE("LeyoQQLogin onError: " + error);
                mTencent.login(mActivity, "all", listener);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * Shared by the interactive login and onActivityResult. On completion it copies the openid and
     * token into the SDK, then reports success; error and cancel report failure with the error
     * text or a fixed message.
     */
    IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LeyoLogUtil.logI("LeyoQQLogin onComplete response: " + response);
            initOpenidAndToken(((JSONObject) response));
            loginSucc();
        }

        @Override
        public void onError(UiError error) {
            LeyoLogUtil.logE("LeyoQQLogin onError: " + error);
            loginFail(error.toString());
        }

        @Override
        public void onCancel() {
            LeyoLogUtil.logV("LeyoQQLogin onCancel");
            loginFail("user login cancel");
        }

        @Override
        public void onWarning(int code) {

        }
    };

    /**
     * getString throws if any of the three keys is missing; that exception is caught and nothing
     * is set. The values are applied only when all three are non-empty.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
                    && !TextUtils.isEmpty(expires)) {
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expires);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginFail(String msg) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginFailed(msg);
        }
    }

    /**
     * Reads the openid from the Tencent instance, so initOpenidAndToken or the session restore
     * must have set it first.
     */
    private void loginSucc() {
        String openId = mTencent.getOpenId();
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginSuccess(openId, "");
        }
    }

    /**
     * Uses mActivity from initSDK; does nothing if initSDK was never called.
     */
    public void logout() {
        if (mTencent != null) {
            mTencent.logout(mActivity.getApplicationContext());
        }
    }

    /**
     * Passes the Tencent SDK's activity result data to listener; unless the host activity calls
     * this, the interactive login result is not delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

}
