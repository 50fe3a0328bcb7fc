/*
 * Sends two encrypted requests for the logged-in user: one redeems a typed code, and the other
 * asks the server whether redemption is enabled. Both methods check the activity and the login
 * state from LeyoGameServerLogin and build a JSON payload with uid and user_id. Each then uses one
 * aesKey and iv pair from LeyoHttpParams for the headers, the encrypted body and the decryption of
 * the reply. Replies arrive through NetManager's callback. Only a status of 200 is decrypted, and
 * other outcomes become a failure code or a zero. getInstance hands out a shared instance.
 */
package com.vellalia.sdk.core.redeemCode;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: 兑换码</p>
 */
public class LeyoRedeemCode {

    private static LeyoRedeemCode instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LeyoRedeemCode getInstance() {
        if (instance == null) {
            synchronized (LeyoRedeemCode.class) {
                instance = new LeyoRedeemCode();
            }
        }
        return instance;
    }

    /**
     * 使用兑换码
     *
     * @param activity Activity
     * @param code     String 输入的兑换码
     * @param callback 回调接口
     */
    public void useRedeemCode(Activity activity, String code, LeyoRedeemCodeCallback callback) {
        // Both early exits report code 6000 with a short reason and send no request; the callback
        // may be null anywhere in this method, so every call on it is guarded.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode: activity is null");
            if (callback != null) {
                callback.onFailed("6000", "activity is null");
            }
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: user do not login");
            if (callback != null) {
                callback.onFailed("6000", "user do not login");
            }
            return;
        }


        try {
            JSONObject object = new JSONObject();
            // The payload carries the login uid and user id plus the code as given; with org.json
            // a null code removes the key, so the field is then simply absent.
            object.put("uid", LeyoGameServerLogin.getInstance().getUid());
            object.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            object.put("code", code);

            // The same key and iv must reach getHeaders, getBody and decryptData; the anonymous
            // callback captures these locals, so a reply is decrypted with the pair its request
            // was sent with.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();

            // The action name tags the headers for this endpoint; redeemCodeSwitch passes its own
            // name the same way.
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("useRedeemCode", aesKey, iv);
            String body = LeyoHttpParams.getBody(object.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.sdk-backend.example/api/v2.Code/sub", body,
                    headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoRedeemCode useRedeemCode onReqSuccess\n" + result);
                            try {
                                JSONObject response = new JSONObject(result);
                                int status = response.getInt("status");
                                // Only status 200 carries an encrypted payload; any other status
                                // is passed on as its decimal text, so 403 becomes "403", together
                                // with the server's message.
                                if (status == 200) {
                                    String decrypt = LeyoHttpParams.decryptData(response, aesKey, iv);

                                    JSONObject content = new JSONObject(decrypt);
                                    // The decrypted object must hold a content array; its JSON
                                    // text, such as "[]" when empty, is what onSuccess receives,
                                    // so callers parse it again.
                                    JSONArray data = content.getJSONArray("content");

                                    if (callback != null) {
                                        callback.onSuccess(data.toString());
                                    }
                                } else {
                                    if (callback != null) {
                                        // getString throws when message is missing, which lands in
                                        // the catch below and becomes code 500.
                                        callback.onFailed(String.valueOf(status), response.getString("message"));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode Exception\n" + e.getMessage());
                                if (callback != null) {
                                    // An unreadable reply is reported like a transport failure.
                                    callback.onFailed("500", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode onReqFailed\n" + errorMsg);
                            if (callback != null) {
                                // Transport failures use the same 500 code, with NetManager's
                                // error text as the message.
                                callback.onFailed("500", errorMsg);
                            }
                        }
                    });

        } catch (Exception e) {
            // A failure while building the request is only printed; the callback is not called, so
            // a caller waiting on it gets no answer.
            e.printStackTrace();
        }
    }

    /**
     * redeemCodeSwitch
     *
     * @param activity Activity
     * @param callback LeyoRedeemCodeSwitchCallback
     */
    public void redeemCodeSwitch(Activity activity, LeyoRedeemCodeSwitchCallback callback) {

        // Unlike useRedeemCode, a null activity returns without calling the callback at all.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: activity is null");
            return;
        }

        // Zero is reported in four cases: no login, a non-200 status, an unreadable reply and a
        // network failure. Callers cannot tell these apart.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: user do not login");
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }


        try {
            JSONObject object = new JSONObject();
            // No code is sent here; the server answers for the user named by uid and user_id.
            object.put("uid", LeyoGameServerLogin.getInstance().getUid());
            object.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();

            HashMap<String, String> headers = LeyoHttpParams.getHeaders("redeemCodeSwitch", aesKey, iv);
            String body = LeyoHttpParams.getBody(object.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.sdk-backend.example/api/v2.Code/checkOpen", body,
                    headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoRedeemCode redeemCodeSwitch onReqSuccess\n" + result);
                            try {
                                JSONObject response = new JSONObject(result);
                                int status = response.getInt("status");
                                if (status == 200) {
                                    String decrypt = LeyoHttpParams.decryptData(response, aesKey, iv);

                                    JSONObject content = new JSONObject(decrypt);
                                    // is_open is forwarded unchanged, so the callback receives
                                    // whatever integer the reply holds, not only 0 or 1; getInt
                                    // also accepts a numeric string.
                                    int isOpen = content.getInt("is_open");

                                    if (callback != null) {
                                        callback.onResult(isOpen);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onResult(0);
                                    }
                                }

                            } catch (Exception e) {
                                // This path logs nothing through LeyoLogUtil, so a missing is_open
                                // or a failed decryption shows only in the printed stack trace.
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(0);
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch onReqFailed\n" + errorMsg);
                            if (callback != null) {
                                callback.onResult(0);
                            }
                        }
                    });

        } catch (Exception e) {
            // As in useRedeemCode, an exception while building the request leaves the callback
            // uncalled.
            e.printStackTrace();
        }

    }
}
