// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent), which no package registry serves.
// Written from its caller LeyoQQLogin. There is no QQ app here: login() stands in for QQ's
// sign-in screen and completes at once with a new session, which is kept in the app's
// SharedPreferences until it expires or logout() forgets it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String SP_NAME = "tencent_tauth_stand_in";
    private static final String EXPIRES_IN = "7776000"; // 90 days, in seconds

    private final String mAppId;
    private final SharedPreferences mSp;
    private String mOpenId;
    private String mAccessToken;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * authority is ignored here; the QQ SDK uses it as the FileProvider authority when it shares
     * files.
     */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context.getApplicationContext());
    }

    /**
     * Empty here, so nothing is gated; the QQ SDK keeps this flag and declines its calls until the
     * app sets it to true.
     */
    public static void setIsPermissionGranted(boolean granted) {
    }

    /**
     * The kept session {ret, openid, access_token, expires_in, expires_time} of appId, or null.
     */
    public JSONObject loadSession(String appId) {
        String session = mSp.getString("session_" + appId, null);
        if (session == null) {
            return null;
        }
        try {
            return new JSONObject(session);
        } catch (JSONException e) {
            return null;
        }
    }

    public void initSessionCache(JSONObject session) {
        if (session == null) {
            return;
        }
        mOpenId = session.optString("openid", null);
        mAccessToken = session.optString("access_token", null);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * expiresIn is ignored here and nothing is saved; the QQ SDK also records when the token
     * expires.
     */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
    }

    /**
     * onComplete({"ret":0}) while a kept session has not expired, else onError.
     */
    public void checkLogin(IUiListener listener) {
        JSONObject session = loadSession(mAppId);
        if (session != null && session.optLong("expires_time", 0) > System.currentTimeMillis()) {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            listener.onError(new UiError(-1, "no valid session", "login first"));
        }
    }

    /**
     * Stands in for QQ's sign-in screen: the user signs in at once. The openid is one per app
     * on this device; each sign-in makes a new access token.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = mSp.getString("openid_" + mAppId, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            mSp.edit().putString("openid_" + mAppId, openId).apply();
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JSONObject session = new JSONObject();
        try {
            session.put("ret", 0);
            session.put("openid", openId);
            session.put("access_token", accessToken);
            session.put("expires_in", EXPIRES_IN);
            session.put("expires_time", System.currentTimeMillis() + Long.parseLong(EXPIRES_IN) * 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mSp.edit().putString("session_" + mAppId, session.toString()).apply();
        initSessionCache(session);
        listener.onComplete(session);
        return 0;
    }

    public void logout(Context context) {
        mSp.edit().remove("session_" + mAppId).apply();
        mOpenId = null;
        mAccessToken = null;
    }

    /**
     * The stand-in's login answers at once, so no activity result carries an answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
