/*
 * Sends a login request with device details to the game server and keeps the resulting login state
 * in one shared instance. The login overloads and lyLogin each build a LeyoLoginParam and pass it
 * to unifyLogin. unifyLogin needs LeyoCore to be initialized, collects device identifiers,
 * encrypts the JSON body with an AES key and IV taken from LeyoHttpParams, and posts it. The reply
 * is decrypted with that same key and IV. Success stores the token, user id and login flag, which
 * userOnline and the getters read. LeyoLogin also writes the uid, user id and status through the
 * setters.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @describe 游戏服务器登录
 */
public class LeyoGameServerLogin {

    /**
     * Created lazily by getInstance; volatile so another thread never sees a reference to a
     * half-built instance.
     */
    private static volatile LeyoGameServerLogin instance;
    private Activity mActivity;
    /**
     * These stay empty strings until a login succeeds or LeyoLogin sets them. mUid is overwritten
     * on every unifyLogin call that passes the init check, even if that request later fails.
     */
    private String mLoginToken = "", mLoginUserId = "", mUid = "";
    /**
     * Gates userOnline. It is set by a successful unifyLogin or by LeyoLogin through
     * setLoginStatus, and it is cleared only through setLoginStatus(false).
     */
    private boolean isServerLogin = false;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads from each creating one.
     */
    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                if (instance == null) {
                    instance = new LeyoGameServerLogin();
                }
            }
        }
        return instance;
    }

    /**
     * A null param is reported through the callback and nothing is sent. Any other param is used
     * unchanged, including its uid and cid.
     */
    public void login(LeyoLoginParam loginParam, LeyoLoginCallback callback) {
        if (loginParam == null) {
            LeyoLogUtil.logE("loginParam is null");
            if (callback != null) {
                callback.onLoginFailed("loginParam is null");
            }
            return;
        }
        unifyLogin(loginParam, callback);
    }

    //普通登录
    public void login(int realNameType, LeyoLoginCallback callback) {
        // uid and cid keep the builder defaults of empty strings. As a result, LeyoCore's cid is
        // set to "" and the uid falls back to the Android id.
        unifyLogin(new LeyoLoginParam.Builder()
                .setRealNameType(realNameType)
                .isUnion(false)
                .build(), callback);
    }

    //联运登录
    public void lyLogin(String cid, LeyoLoginCallback callback) {
        // realNameType keeps its builder default, but unifyLogin does not send it for union
        // requests.
        unifyLogin(new LeyoLoginParam.Builder()
                .isUnion(true)
                .setCid(cid)
                .build(), callback);
    }

    /**
     * @param loginParam 登录参数
     *                   isUnion : false:普通登录; true:联运登录
     */
    private void unifyLogin(LeyoLoginParam loginParam, final LeyoLoginCallback callback) {
        // Without SDK init this reports failure and sends nothing.
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE("LeyoGameServerLogin login: sdk do not init");
            if (callback != null) {
                callback.onLoginFailed("sdk do not init");
            }
            return;
        }
        try {
            // The cid is stored in LeyoCore first because the union branch below reads it back
            // from there. A normal login overwrites any earlier cid with "".
            LeyoCore.getInstance().setCid(loginParam.mCid);
            mActivity = LeyoCore.getInstance().getActivity();
            // Example: a param built without setUid has uid "", so mUid becomes
            // IDUtil.getAndroidId(mActivity).
            mUid = !TextUtils.isEmpty(loginParam.mUid) ? loginParam.mUid : IDUtil.getAndroidId(mActivity);
            final boolean isUnion = loginParam.mIsUnion;
            // The tag selects the header set from LeyoHttpParams and labels the log lines in the
            // callback.
            final String tag = isUnion ? "lyLogin" : "Login";
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mUid);
            jsonObject.put("iccid", IDUtil.getICCID(mActivity));
            jsonObject.put("imsi", IDUtil.getIMSI(mActivity));
            jsonObject.put("androidid", IDUtil.getAndroidId(mActivity));
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("sysVersion", Build.VERSION.RELEASE);
            jsonObject.put("ua", LeyoCore.getInstance().getUserAgent());
            jsonObject.put("imei", IDUtil.getIMEI(mActivity));
            jsonObject.put("oaid", LeyoCore.getInstance().getOaid());
            jsonObject.put("applog_did", LeyoCore.getInstance().getDid());
            // realname_type is sent only for normal login. Union requests ignore mRealNameType and
            // send the cid kept in LeyoCore instead.
            if (!isUnion) {
                jsonObject.put("realname_type", loginParam.mRealNameType);
            } else {
                jsonObject.put("cid", LeyoCore.getInstance().getCid());
            }
            // Both values are final so the callback can decrypt the reply with the same pair that
            // encrypted this body.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders(tag, aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            String url = isUnion ? "https://api.gamesvc.example/api/v2.index/lyLogin" : "https://api.gamesvc.example/api/v2.index/login";

            // The post is asynchronous, so login returns before either callback method runs. Login
            // state changes only inside onReqSuccess.
            NetManager.getInstance(mActivity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerLogin " + tag + "  onReqSuccess\n" + result);
                    try {
                        JSONObject response = new JSONObject(result);
                        // A JSON reply without a numeric status throws here and is reported
                        // through the catch below.
                        int status = response.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(response, aesKey, iv);
                            JSONObject dataObject = new JSONObject(data);
                            String token = dataObject.getString("token");
                            String userId = dataObject.getString("userid");
                            long cur_time = dataObject.getLong("cur_time");
                            int is_open = dataObject.getInt("is_open");
                            // The token, user id and status are set only after all four data
                            // fields have parsed, so a malformed reply leaves the previous login
                            // in place.
                            mLoginToken = token;
                            mLoginUserId = userId;
                            isServerLogin = true;
                            if (callback != null) {
                                // The result always reports LeyoLoginType.TOURIST, whether the
                                // login was normal or union.
                                LeyoLoginResult loginResult = new LeyoLoginResult(LeyoLoginType.TOURIST, mUid, mLoginUserId, cur_time, is_open);
                                callback.onLoginSuccess(loginResult);
                            }
                            // The tip dialog is shown after the callback has already received the
                            // result.
                            LeyoTipDialog.getInstance().show(mActivity, "登录", (isUnion ? "联运登录成功" : "普通登录成功") + "\n" + "userId: " + mLoginUserId);
                        } else {
                            if (callback != null) {
                                // If the error reply has no message field, getString throws and
                                // the catch reports the exception's message instead.
                                callback.onLoginFailed(response.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // A parse, decrypt or missing-field failure is reported as a failure.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin " + tag + " onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onLoginFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is sent only after a successful login, and its reply is only logged. length must
     * parse as an int: for example "abc" throws NumberFormatException, which the catch prints, and
     * nothing is sent.
     */
    public void userOnline(Activity activity, String length) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: activity is null");
            return;
        }
        if (!getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: user do not login");
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            // Uses getUid rather than mUid, so an empty uid is replaced by the Android id.
            jsonObject.put("uid", getUid());
            jsonObject.put("user_id", getInstance().getLoginUserId());
            jsonObject.put("length", Integer.parseInt(length));
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("userOnline", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            String url = "https://api.gamesvc.example/api/v2.index/online";

            NetManager.getInstance(activity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerLogin userOnline onReqSuccess\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin userOnline onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string until unifyLogin succeeds. LeyoLogin never writes this token.
     */
    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginUserId(String loginUserId) {
        this.mLoginUserId = loginUserId;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUid() {
        // The Android id is read from LeyoCore's current activity on each call while mUid is
        // empty.
        return TextUtils.isEmpty(mUid) ? IDUtil.getAndroidId(LeyoCore.getInstance().getActivity()) : mUid;
    }

    /**
     * LeyoLogin calls this with true after its own server login and with false on logout.
     */
    public void setLoginStatus(boolean serverLogin) {
        isServerLogin = serverLogin;
    }

    public boolean isLogin() {
        return isServerLogin;
    }
}
