/*
 * Runs login for tourist, mobile, WeChat and QQ accounts and confirms each with one server
 * request. login stores the type and callback. For tourist or mobile users already recorded on the
 * device, it calls unifyLogin directly. Otherwise it hands off to the matching helper, whose
 * result returns through mLeyoThirdLoginCallback into unifyLogin. On success, the type and status
 * are written to shared preferences, and the login flag and user id are copied into
 * LeyoGameServerLogin; logout reverses these. mLoginType, need_verify_code and the callback are
 * instance state read later, so a second login call before the first finishes replaces them.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.core.utils.ToastUtils;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @describe 统一登录接口
 * 1.游客登录
 * 2.手机号登录
 * 3.微信登录
 * 4.QQ登录
 */
public class LeyoLogin {

    public static final String LOGIN_TYPE = "login_type";
    /**
     * A key prefix: the login type is appended, so MOBILE's status is stored under
     * "login_status_2".
     */
    public static final String LOGIN_STATUS = "login_status_";
    public static final String LOGIN_UID = "login_uid_";
    private static LeyoLogin instance;
    private int mLoginType;//登录方式
    private String mLoginToken = "";//登录校验token
    private String mLoginUserId = "";//登录返回后的userid
    private boolean isServerLogin = false;
    private Activity mActivity;
    /**
     * Set only in the MOBILE branch of login. Other types send whatever value was last set, which
     * starts at 0.
     */
    private int need_verify_code;
    private LeyoLoginCallback mLeyoLoginCallback;//登录结果回调

    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                instance = new LeyoLogin();
            }
        }
        return instance;
    }

    /**
     * @param loginType 登录方式
     * @param callback  回调
     */
    public void login(int loginType, final LeyoLoginCallback callback) {
        // Stored before branching because the helper's asynchronous callback reads mLoginType when
        // it calls unifyLogin.
        mLoginType = loginType;
        mLeyoLoginCallback = callback;
        mActivity = LeyoCore.getInstance().getActivity();
        LeyoLogUtil.logI("LeyoLogin login loginType: " + loginType);
        // A type that matches no case does nothing, and the callback is never called.
        switch (loginType) {
            case LeyoLoginType.TOURIST:
                if (LeyoTouristLogin.getInstance().isLogin(mActivity)) {
                    // A tourist already saved on the device skips the helper and sends the stored
                    // uid and password straight to the server.
                    unifyLogin(mLoginType, LeyoTouristLogin.getInstance().getTouristUid(mActivity), LeyoTouristLogin.getInstance().getPassword(mActivity));
                } else {
                    LeyoTouristLogin.getInstance().login(mActivity, mLeyoThirdLoginCallback);
                }
                break;
            case LeyoLoginType.MOBILE:
                if (LeyoMobileLogin.getInstance().isLogin(mActivity)) {
                    need_verify_code = 0;//不需要短信验证码校验
                    // A saved phone login sends an empty password and skips SMS verification.
                    unifyLogin(mLoginType, LeyoMobileLogin.getInstance().getPhoneUid(mActivity), "");
                } else {
                    need_verify_code = 1;//需要短信验证码校验
                    LeyoMobileLogin.getInstance().login(mActivity, mLeyoThirdLoginCallback);
                }
                break;
            case LeyoLoginType.WX:
                // WeChat and QQ always go through their helper, which reports back via
                // mLeyoThirdLoginCallback.
                LeyoWXLogin.getInstance().login(mLeyoThirdLoginCallback);
                break;
            case LeyoLoginType.QQ:
                LeyoQQLogin.getInstance().login(mLeyoThirdLoginCallback);
                break;
        }
    }

    /**
     * @param loginType 登录方式
     * @param uid       用户身份标识
     * @param password  密码
     */
    private void unifyLogin(final int loginType, final String uid, final String password) {
        // The uid is handed to LeyoGameServerLogin before the init check, so it changes even when
        // this call returns early with a failure.
        LeyoGameServerLogin.getInstance().setUid(uid);
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE("LeyoLogin login: SDK not initialized");
            loginFail("SDK not initialized");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_type", loginType);
            jsonObject.put("uid", uid);
            jsonObject.put("password", password);
            // The code is read from LeyoLoginView when the request is built, so it must already be
            // entered at that point.
            jsonObject.put("verify_code", LeyoLoginView.getInstance().getCode());//短信验证码
            jsonObject.put("need_verify_code", need_verify_code);//是否需要短信验证码校验（0：不需要  1：需要）
            jsonObject.put("oaid", LeyoCore.getInstance().getOaid());//oaid
            jsonObject.put("androidid", IDUtil.getAndroidId(mActivity));
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("sysVersion", Build.VERSION.RELEASE);
            jsonObject.put("ua", LeyoCore.getInstance().getUserAgent());
            // Both are final so the callback decrypts the reply with the pair that encrypted the
            // body.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("LeyoLogin", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            String url = "https://api.gamesvc.example/api/v2.Oauth/login";
            NetManager.getInstance(mActivity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoLogin unifyLogin onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                            JSONObject dataObject = new JSONObject(data);
                            // Token and user id are assigned while parsing. If cur_time or is_open
                            // then fails, they hold the new values, but isServerLogin and the
                            // preferences are not updated.
                            mLoginToken = dataObject.getString("token");
                            mLoginUserId = dataObject.getString("userid");
                            long cur_time = dataObject.getLong("cur_time");
                            int is_open = dataObject.getInt("is_open");
                            isServerLogin = true;
                            // LOGIN_TYPE is what logout later reads to decide which helper to log
                            // out.
                            SPUtil.setIntSP(mActivity, LOGIN_TYPE, loginType);//记录最后一次登录方式，登出时使用
                            SPUtil.setBooleanSP(mActivity, LOGIN_STATUS + loginType, true);//记录该登录方式的登录状态
                            if (loginType == LeyoLoginType.MOBILE) {
                                SPUtil.setStringSP(mActivity, LeyoMobileLogin.LEYO_PHONE_LOGIN_UID, uid);//手机号登录用户
                                SPUtil.setBooleanSP(mActivity, LeyoMobileLogin.LEYO_PHONE_LOGIN_STATUS, true);
                            }
                            // Copied into LeyoGameServerLogin so that its userOnline check and
                            // getLoginUserId see this login.
                            LeyoGameServerLogin.getInstance().setLoginStatus(isServerLogin);
                            LeyoGameServerLogin.getInstance().setLoginUserId(mLoginUserId);
                            LeyoLoginResult loginResult = new LeyoLoginResult(loginType, uid, mLoginUserId, cur_time, is_open);
                            loginSucc(loginResult);
                            LeyoTipDialog.getInstance().show(mActivity, "登录", "登录成功" + "\n" + "userId: " + mLoginUserId);
                        } else {
                            // handleMsg shows the server message as a toast on the main thread,
                            // and then the callback gets the same message. A missing message field
                            // throws and is reported through the catch.
                            handleMsg(0, String.valueOf(status), jsonObject.getString("message"));
                            loginFail(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // A parse or decrypt failure is reported as a failure.
                        e.printStackTrace();
                        loginFail(e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoLogin unifyLogin onReqFailed\n" + errorMsg);
                    loginFail(errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code from a helper is sent as the password field of the server request.
     */
    private final LeyoThirdLoginCallback mLeyoThirdLoginCallback = new LeyoThirdLoginCallback() {
        @Override
        public void onLoginSuccess(String uid, String code) {
            unifyLogin(mLoginType, uid, code);
        }

        @Override
        public void onLoginFailed(String data) {
            loginFail(data);
        }
    };

    private final static int TIP = 0;
    /**
     * Bound to the main looper so the toast runs on the UI thread whichever thread the network
     * callback uses.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIP:
                    String text = msg.getData().getString("msg");
                    ToastUtils.getInstance().toast(mActivity, text);
                    break;
            }
        }
    };

    /**
     * type becomes msg.what, so 0 is TIP. The code is stored in the bundle, but handleMessage
     * reads only "msg".
     */
    private void handleMsg(int type, String code, String text) {
        Message message = new Message();
        message.what = type;
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("msg", text);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private void loginSucc(LeyoLoginResult loginResult) {
        if (mLeyoLoginCallback != null) {
            mLeyoLoginCallback.onLoginSuccess(loginResult);
        }
    }

    /**
     * Every failure path funnels through here, and it does nothing when no callback was given.
     */
    private void loginFail(String errorMsg) {
        if (mLeyoLoginCallback != null) {
            mLeyoLoginCallback.onLoginFailed(errorMsg);
        }
    }

    public boolean isLogin() {
        // Held only in memory: it starts false for each new instance and is set only by a
        // successful unifyLogin and cleared by logout.
        return isServerLogin;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    /**
     * Only tourist and mobile have a local logout step. WX and QQ just get LOGIN_TYPE reset to 0,
     * which matches no type. The server login, its token and user id, and the stored status of the
     * last login type are cleared for every type.
     */
    public void logout(Activity activity) {
        // Read before it is reset below, so the status key cleared at the next step matches the
        // type that was logged in.
        int lastLoginType = SPUtil.getIntSP(activity, LeyoLogin.LOGIN_TYPE);
        if (lastLoginType == LeyoLoginType.TOURIST) {
            LeyoTouristLogin.getInstance().logout(activity);
        } else if (lastLoginType == LeyoLoginType.MOBILE) {
            LeyoMobileLogin.getInstance().logout(activity);
        }
        SPUtil.setBooleanSP(activity, LOGIN_STATUS + lastLoginType, false);
        SPUtil.setIntSP(activity, LeyoLogin.LOGIN_TYPE, 0);
        isServerLogin = false;
        mLoginToken = "";
        mLoginUserId = "";
        LeyoGameServerLogin.getInstance().setLoginStatus(isServerLogin);
    }
}
