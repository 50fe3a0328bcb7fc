/*
 * Exposes the SDK's mail operations: fetching the mail list, and reading, receiving or deleting
 * one mail by id. Each operation checks for a non-null Activity and a logged-in user. It then
 * builds a JSON body from the login's uid and user id, turns it into headers and a body with a
 * freshly fetched key and iv, and posts it through NetManager. The list request returns decrypted
 * JSON array text to its callback. The three per-mail actions share manageEmail and report only
 * success or a failure message.
 */
package com.vellalia.sdk.core.email;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.core.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 邮件
 * @inputTip 对外暴露的接口类，提供查看，领取，删除，及获取邮件列表的接口
 */
public class LeyoEmail {

    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static LeyoEmail instance;

    private Activity mActivity;


    /**
     * Creates the instance when the field is still null and returns it; later calls return the
     * stored object.
     */
    public static LeyoEmail getInstance() {
        if (null == instance) {
            synchronized (LeyoEmail.class) {
                instance = new LeyoEmail();
            }
        }
        return instance;
    }

    /**
     * 获取邮件信息
     */
    public void getEmailInfo(final Activity activity, final LeyoEmailInfoCallback callback) {
        // A null Activity ends the call with only a log line and the callback is not invoked, so a
        // caller waiting on it gets no reply.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEmail getEmailList: activity is null");
            return;
        }

        // Without a login, the callback fails at once with a fixed message and no request is sent.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEmail getEmailList: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject requestBodyObject = new JSONObject();
            // Both ids come from the current login; this body carries only these two fields, while
            // manageEmail also adds the mail id.
            requestBodyObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            requestBodyObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            // Key and iv are read once and kept final so that the response handler decrypts with
            // the same pair that built this request's headers and body.
            final String key = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            String url = "https://data.sdk.example/api/v2.email/lists";
            // The action name for the headers is fixed here, while manageEmail derives it from the
            // endpoint path.
            HashMap<String, String> headersMap = LeyoHttpParams.getHeaders("getEmailInfo", key, iv);
            String body = LeyoHttpParams.getBody(requestBodyObject.toString(), key, iv);

            NetManager.getInstance(activity).doPostWithJson(url, body, headersMap, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoEmail getEmailInfo onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int responseCode = jsonObject.getInt("status");
                        // Only status 200 counts as success. Any other value sends the server's
                        // message field as the failure text, and a missing message field throws
                        // into the catch below.
                        if (responseCode == 200) {
                            //解码
                            String decryptData = LeyoHttpParams.decryptData(jsonObject, key, iv);
                            JSONArray dataArray = new JSONArray(decryptData);
                            if (callback != null) {
                                callback.onSuccess(dataArray.toString());
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(jsonObject.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or decrypt error, including a missing status field, reaches
                        // the callback as the exception's message.
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoEmail getEmailInfo JSONException\n" + e.getMessage());
                        if (callback != null) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Transport failures from NetManager are passed to the callback unchanged.
                    LeyoLogUtil.logE("LeyoEmail getEmailList onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only printed: no request is sent and the
            // callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * 查看邮件
     */
    public void readEmail(final Activity activity, int id, final LeyoEmailManageCallback callback) {
        String url = "https://data.sdk.example/api/v2.email/read";
        // Read, receive and delete differ only in the endpoint handed to manageEmail.
        manageEmail(activity, url, id, callback);
    }

    /**
     * 领取邮件
     */
    public void receiveEmail(final Activity activity, int id, final LeyoEmailManageCallback callback) {
        String url = "https://data.sdk.example/api/v2.email/receive";
        manageEmail(activity, url, id, callback);
    }

    /**
     * 删除邮件
     */
    public void deleteEmail(final Activity activity, int id, final LeyoEmailManageCallback callback) {
        String url = "https://data.sdk.example/api/v2.email/del";
        manageEmail(activity, url, id, callback);
    }

    /**
     * Shared path for the per-mail actions: the same Activity and login checks as getEmailInfo, a
     * body with the mail id added, and a reply that reports success without parsing or decrypting
     * any data.
     */
    private void manageEmail(Activity activity, String url, int id, final LeyoEmailManageCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEmail manageEmail: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEmail manageEmail: user do not login");
            if (callback != null) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject requestBodyObject = new JSONObject();
            requestBodyObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            requestBodyObject.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // The mail id is sent as a JSON number under the id key.
            requestBodyObject.put("id", id);

            final String key = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            // the last path segment of the url names the action in the headers
            HashMap<String, String> headersMap = LeyoHttpParams.getHeaders(url.substring(url.lastIndexOf("/") + 1), key, iv);
            String body = LeyoHttpParams.getBody(requestBodyObject.toString(), key, iv);

            NetManager.getInstance(activity).doPostWithJson(url, body, headersMap, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    // The same last-segment rule labels the log line, so an endpoint ending in
                    // /receive logs as receive.
                    LeyoLogUtil.logI("LeyoEmail " + url.substring(url.lastIndexOf("/") + 1) + " onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int responseCode = jsonObject.getInt("status");
                        // Success needs only status 200 and the rest of the response is ignored,
                        // so onSuccess carries no data.
                        if (responseCode == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(jsonObject.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; it covers a non-JSON reply and a
                        // missing status or message field.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoEmailLogin " + url.substring(url.lastIndexOf("/") + 1) + " onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // As in getEmailInfo, a failure while building the request is only printed and the
            // callback is not called.
            e.printStackTrace();
        }
    }

}
