/*
 * Reports rewarded-ad, feed-ad, behavior and payment events to a tracking server, and queries
 * stored behavior or purchase events, all for the user logged in through LeyoGameServerLogin. Each
 * method first checks the login, then builds a JSON payload with uid and the login user id. It
 * then gets an AES key and IV from LeyoHttpParams, builds the headers and encrypted body from
 * them, and posts with NetManager. Report methods show a tip dialog on status 200 and only log
 * failures, while the query methods pass results or error codes to a LeyoQuerySDKEventCallback.
 * adLogEvent also keeps a running ad count and ecpm sum through SPUtil, which getAdCount and
 * getArpu read back.
 */
package com.vellalia.sdk.core.tracking;

import android.app.Activity;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leyo埋点事件上报类
 */
public class LeyoTracking {
    /**
     * Holds the shared instance returned by getInstance; the object keeps no per-user state, since
     * every method reads the login and the activity from their own singletons at call time.
     */
    public static LeyoTracking instance;

    public static LeyoTracking getInstance() {
        if (instance == null) {
            synchronized (LeyoTracking.class) {
                instance = new LeyoTracking();
            }
        }
        return instance;
    }

    /** 获取累计广告ecpm总和除以1000 */
    public double getArpu() {
        // The sum is divided as a double, so nothing is truncated: rewarded ads reported with ecpm
        // 1500 and 2500 give 4000 / 1000 = 4.0.
        Activity activity = LeyoCore.getInstance().getActivity();
        return SPUtil.getDoubleSP(activity, LEYO_AD_ECPM) / 1000;
    }

    /** 获取总计展示广告的次数 */
    public int getAdCount() {
        // Counts only adLogEvent calls made while logged in with a parseable ecpm; flowEvent calls
        // are never added.
        Activity activity = LeyoCore.getInstance().getActivity();
        return SPUtil.getIntSP(activity, LEYO_AD_COUNT);
    }

    /**
     * Storage keys shared by the writer adLogEvent and the readers getArpu and getAdCount;
     * renaming one makes the readers miss every total stored under the old key.
     */
    private final String LEYO_AD_ECPM = "leyo_ad_ecpm";
    private final String LEYO_AD_COUNT = "leyo_ad_count";

    /** 广告事件上报接口 */
    public void adLogEvent(String ad_id, String source_id, String ecpm) {
        // Without a server login, no total changes and nothing is sent; the caller gets no result,
        // only a log line.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking adLogEvent: user do not login");
            return;
        }
        try {
            // Kept final so the success callback shows its dialog on this same activity, not on
            // whatever activity LeyoCore holds when the response arrives.
            final Activity activity = LeyoCore.getInstance().getActivity();
            // Totals are updated before the request and are not rolled back if it fails. A null or
            // non-numeric ecpm throws at parseDouble before either total is raised, and the
            // catch below then skips the request.
            double adEcpm = Double.parseDouble(ecpm);
            int oldCount = SPUtil.getIntSP(activity, LEYO_AD_COUNT);
            SPUtil.setIntSP(activity, LEYO_AD_COUNT, oldCount + 1);
            // Running sum: after reports with ecpm "1500" and "2500", the stored sum is 4000.0 and
            // the stored count is 2.
            double oldEcpm = SPUtil.getDoubleSP(activity, LEYO_AD_ECPM);
            SPUtil.setDoubleSP(activity, LEYO_AD_ECPM, oldEcpm + adEcpm);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            jsonObject.put("ad_id", ad_id);
            // The caller's original ecpm string is sent, not the parsed double, so its formatting
            // reaches the server unchanged.
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("source_id", source_id);
            // Every call sends the number 1 here; the caller cannot choose a different type.
            jsonObject.put("type", 1);
            // The key and IV are fetched on each call and passed to both getHeaders and getBody,
            // so the headers and body of one request use one pair.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> header = LeyoHttpParams.getHeaders("adLogEvent", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.tracking-sdk.example/api/v2.index/bxLog", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking adLogEvent onReqSuccess\n" + result);
                    try {
                        // Only the status field of the response is read; any status other than 200
                        // is dropped silently, apart from the raw response already logged above.
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            LeyoTipDialog.getInstance().show(activity, "BI事件", "激励视频广告上报成功\necpm: " + ecpm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    // A failed request is only logged; the count and ecpm sum raised before
                    // sending stay raised.
                    LeyoLogUtil.logE("LeyoTracking adLogEvent onReqFailed\n" + errMsg);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending, including a bad ecpm, is printed and
            // swallowed, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /** 信息流广告事件上报接口 */
    public void flowEvent(String ad_id, String source_id, String ecpm) {
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking flowEvent: user do not login");
            return;
        }
        try {
            // Same login gate and request shape as adLogEvent, but no stored total changes and no
            // type field is sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            jsonObject.put("ad_id", ad_id);
            // ecpm is passed through without parsing, so a non-numeric value is still sent rather
            // than stopping the call.
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("source_id", source_id);
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> header = LeyoHttpParams.getHeaders("flowEvent", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity())
                    .doPostWithJson("https://data.tracking-sdk.example/api/v2.index/messageFlow", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking flowEvent onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // The activity is fetched again at response time, so the dialog goes
                            // to whichever activity LeyoCore holds then.
                            LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "信息流广告上报成功\necpm: " + ecpm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoTracking flowEvent onReqFailed\n" + errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 行为事件上报接口 */
    public void sendEvent(String event_id) {
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking sendEvent: user do not login");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // event_id is the only event field in this payload, with no type, amount or ecpm.
            jsonObject.put("event_id", event_id);
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> header = LeyoHttpParams.getHeaders("sendEvent", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity())
                    .doPostWithJson("https://data.tracking-sdk.example/api/v2.index/eventLog", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking sendEvent onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "关键行为上报成功\nevent_id: " + event_id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoTracking sendEvent onReqFailed\n" + errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 内购事件上报接口 */
    public void payEvent(String order_id, String amount, String type) {
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking payEvent: user do not login");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            jsonObject.put("order_id", order_id);
            // type is the caller's string, for example LeyoEventType.PAY_WX "1" or PAY_ALIPAY "2";
            // it is not checked against those constants, and amount is likewise sent as given.
            jsonObject.put("type", type);
            jsonObject.put("amount", amount);

            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> header = LeyoHttpParams.getHeaders("payEvent", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity())
                    .doPostWithJson("https://data.tracking-sdk.example/api/v2.index/eventPay", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking payEvent onReqSuccess\n" + result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // The dialog echoes both amount and order id, so a tester can match it
                            // to the purchase that was reported.
                            LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "内购上报成功\namount: " + amount + "\norderId: "+order_id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoTracking payEvent onReqFailed\n" + errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 查询SDK行为事件接口 */
    public void querySdkBehaviors(LeyoQuerySDKEventCallback callback) {
        // Unlike the report methods, a missing login reaches the callback with code "-2", so a
        // caller can tell it apart from "-1", which means a local or network failure; any other
        // code is the server status as a string.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("querySdkBehaviors: user do not login");
            if (callback != null) callback.onFailed("-2", "user not login");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The payload holds only uid and user_id; querySDKEvent with the behaviors type posts
            // the same fields, under the same header action name, to the same endpoint.
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> header = LeyoHttpParams.getHeaders("querySdkBehaviors", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity())
                    .doPostWithJson("https://data.tracking-sdk.example/api/v2.User/querySdkBehaviors", body, header, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("querySdkBehaviors onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // The response data is decrypted with the key and IV captured
                                    // from this request's own scope, the same pair used to encrypt
                                    // the body.
                                    String data = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    if (callback != null) callback.onSuccess(data);
                                } else {
                                    // A missing message field throws and is caught below, which
                                    // reports onFailed("-1", ...).
                                    if (callback != null) callback.onFailed(String.valueOf(status), jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                // Parse and decrypt failures are reported like a network failure.
                                e.printStackTrace();
                                if (callback != null) callback.onFailed("-1", e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errMsg) {
                            LeyoLogUtil.logE("querySdkBehaviors onReqFailed\n" + errMsg);

                            // A network failure is passed to the callback as "-1" with
                            // NetManager's message.
                            if (callback != null) callback.onFailed("-1", errMsg);
                        }
                    });
        } catch (Exception e) {
            // If building or sending throws here, the callback is never called, whereas
            // querySDKEvent reports onFailed("-1", ...) in the same case.
            e.printStackTrace();
        }
    }

    /** 查询SDK事件接口 */
    public void querySDKEvent(LeyoQuerySDKEventParam param, LeyoQuerySDKEventCallback callback) {
        // The login gate and error codes match querySdkBehaviors: "-2" for no login, "-1" for
        // local, parse, decrypt or network failures, and otherwise the server status.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("querySDKEvent: user do not login");
            if (callback != null) callback.onFailed("-2", "user not login");
            return;
        }

        try {
            // If queryType matches neither constant, url stays empty and the request still goes
            // out, with only uid in the payload.
            String url = "";
            // A null param throws here, and the outer catch turns that into onFailed("-1", ...).
            String queryType = param.mQueryType;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());

            // A null queryType throws here and ends in the outer catch, which reports onFailed.
            switch (queryType) {
                case LeyoEventType.LeyoQuerySDKEventType_Behaviors:
                    // 查询行为事件
                    url = "https://data.tracking-sdk.example/api/v2.User/querySdkBehaviors";
                    // The behaviors query names this key user_id, while the purchase query below
                    // names it userid.
                    jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
                    break;
                case LeyoEventType.LeyoQuerySDKEventType_Purchase:
                    // 查询内购事件
                    url = "https://data.tracking-sdk.example/api/v2.Payment/querySdkPurchase";
                    jsonObject.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId());
                    // A null mOrderId leaves order_id out of the body, because org.json's put
                    // removes a key when its value is null.
                    jsonObject.put("order_id", param.mOrderId);
                    break;
            }
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            // The query type string doubles as the header action name, so a behaviors query sends
            // the same action name as querySdkBehaviors.
            HashMap<String, String> header = LeyoHttpParams.getHeaders(queryType, aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity())
                    .doPostWithJson(url, body, header, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            // Log lines are prefixed with the query type, because this one method
                            // serves both endpoints.
                            LeyoLogUtil.logI(queryType + " onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // On status 200 the encrypted data is decrypted with this
                                    // request's key and IV and passed to onSuccess as a string; a
                                    // non-200 response without a message field throws and is
                                    // reported as "-1".
                                    String data = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    if (callback != null) callback.onSuccess(data);
                                } else {
                                    if (callback != null) callback.onFailed(String.valueOf(status), jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) callback.onFailed("-1", e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errMsg) {
                            LeyoLogUtil.logE(queryType + " onReqFailed\n" + errMsg);
                            // Network failures map to "-1", the same code as parse and decrypt
                            // failures, so a caller cannot tell these causes apart by code.
                            if (callback != null) callback.onFailed("-1", errMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike querySdkBehaviors, a failure while building the request is reported to the
            // callback, with the exception's message, which may be null.
            if (callback != null) callback.onFailed("-1", e.getMessage());
        }
    }
}
