/*
 * Handles phone-number login: getCode sends the number typed in LeyoLoginView to the send-code
 * endpoint, and login reports that same number back as the user id. The request is a JSON object
 * with a phone field, which LeyoHttpParams turns into the body and headers using a key and IV
 * fetched for the request; the server's reply is only logged. Login status is read and cleared in
 * shared preferences under the keys declared here.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoMobileLogin {

    private static LeyoMobileLogin instance;
    private Activity mActivity;
    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;

    public static final String LEYO_PHONE_LOGIN_STATUS = "leyo_phone_login_status";
    public static final String LEYO_PHONE_LOGIN_UID = "leyo_phone_login_uid";

    public static LeyoMobileLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoMobileLogin.class) {
                instance = new LeyoMobileLogin();
            }
        }
        return instance;
    }

    /**
     * JSON or encoding exceptions are printed and swallowed, so the caller gets no signal either
     * way; the request's success or failure is only logged.
     */
    public void getCode(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", LeyoLoginView.getInstance().getPhoneNumber());
            // The same key and IV are passed to both getHeaders and getBody, and "getCode" names
            // the call in the headers.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap headers = LeyoHttpParams.getHeaders("getCode", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.game-service.example/api/v2.Oauth/send_code",
                    body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoMobileLogin getCode onReqSuccess\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoMobileLogin getCode onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes synchronously without a request: the phone number held by LeyoLoginView is passed
     * as the uid, with an empty second value.
     */
    public void login(Activity activity, LeyoThirdLoginCallback leyoMobileLoginCallback) {
        mActivity = activity;
        mLeyoThirdLoginCallback = leyoMobileLoginCallback;
        loginSucc(LeyoLoginView.getInstance().getPhoneNumber());
    }

    /**
     * With a null callback nothing is reported.
     */
    private void loginSucc(String uid) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginSuccess(uid, "");
        }
    }

    private void loginFail(String msg) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginFailed(msg);
        }
    }

    /**
     * Reads the flag stored under LEYO_PHONE_LOGIN_STATUS, which logout below sets to false.
     */
    public boolean isLogin(Activity activity) {
        return SPUtil.getBooleanSP(activity, LEYO_PHONE_LOGIN_STATUS);
    }

    public String getPhoneUid(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_PHONE_LOGIN_UID);
    }

    /**
     * Clears only the status flag; the value under LEYO_PHONE_LOGIN_UID is left untouched.
     */
    public void logout(Activity activity) {
        SPUtil.setBooleanSP(activity, LEYO_PHONE_LOGIN_STATUS, false);
    }

}
