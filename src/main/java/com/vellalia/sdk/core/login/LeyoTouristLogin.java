/*
 * Creates a guest account on the server from the device's Android ID and keeps the returned
 * account id and password in shared preferences. login builds a JSON body holding the device id,
 * encrypts headers and body through LeyoHttpParams with one AES key and IV pair, and posts it. The
 * response callback decrypts with that same pair, stores the credentials and reports to the
 * caller's callback. isLogin, getTouristUid and getPassword read the stored values back, and
 * logout only resets the status flag.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoTouristLogin {

    /**
     * Preference keys written by login and read by the getters below; changing one orphans values
     * already stored on devices.
     */
    public static final String LEYO_TOURIST_LOGIN_STATUS = "leyo_tourist_login_status";
    public static final String LEYO_TOURIST_LOGIN_UID = "leyo_tourist_login_uid";
    public static final String LEYO_TOURIST_LOGIN_PASSWORD = "leyo_tourist_login_password";
    private static LeyoTouristLogin instance;
    private Activity mActivity;

    /**
     * Lazily creates the shared instance on first call and returns that same object afterwards.
     */
    public static LeyoTouristLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoTouristLogin.class) {
                instance = new LeyoTouristLogin();
            }
        }
        return instance;
    }

    /**
     * The activity is kept in a field because the asynchronous response handler uses it for
     * preference writes. If building the request throws, the exception is only logged and the
     * callback is not called.
     */
    public void login(Activity activity, LeyoThirdLoginCallback callback) {
        this.mActivity = activity;
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("device_id", IDUtil.getAndroidId(mActivity));
            LeyoLogUtil.logI("LeyoLogin login jsonParams: " + jsonParams);

            // Key and IV are fetched once and captured by the callback, so the response is
            // decrypted with the same pair used to encrypt the request.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();

            HashMap headers = LeyoHttpParams.getHeaders("LeyoTouristLogin", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonParams.toString(), aesKey, iv);

            String url = "https://service.example/api/v2.Oauth/create_account";
            NetManager.getInstance(mActivity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoTouristLogin login onReqSuccess\n" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a top-level status of 200 counts as success; any other status
                        // reports the server's message field.
                        if (jsonObject.getInt("status") == 200) {

                            String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                            JSONObject contentObject = new JSONObject(decryptData);
                            String account_id = contentObject.getString("account_id");
                            String password = contentObject.getString("password");
                            // The flag is stored together with the id and password, so isLogin
                            // turning true means both credentials have been written.
                            SPUtil.setBooleanSP(mActivity, LEYO_TOURIST_LOGIN_STATUS, true);
                            SPUtil.setStringSP(mActivity, LEYO_TOURIST_LOGIN_UID, account_id);
                            SPUtil.setStringSP(mActivity, LEYO_TOURIST_LOGIN_PASSWORD, password);

                            if (callback != null) {
                                callback.onLoginSuccess(account_id, password);
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            if (callback != null) {
                                callback.onLoginFailed(message);
                            }
                        }

                    } catch (Exception e) {
                        // Parse or decrypt errors, or a missing account_id or password field, end
                        // up here and are reported with the exception message.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Transport-level failures pass NetManager's error text straight to the
                    // caller.
                    LeyoLogUtil.logE("LeyoTouristLogin login onReqFailed\n" + errorMsg);

                    if (callback != null) {
                        callback.onLoginFailed(errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoTouristLogin login Exception\n" + e.getMessage());
        }
    }


    public boolean isLogin(Activity activity) {
        return SPUtil.getBooleanSP(activity, LEYO_TOURIST_LOGIN_STATUS);
    }

    public String getTouristUid(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_TOURIST_LOGIN_UID);
    }

    public String getPassword(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_TOURIST_LOGIN_PASSWORD);
    }

    /**
     * Only the flag is cleared; the stored uid and password stay, so getTouristUid and getPassword
     * still return them after logout.
     */
    public void logout(Activity activity) {
        SPUtil.setBooleanSP(activity, LEYO_TOURIST_LOGIN_STATUS, false);
    }

}
