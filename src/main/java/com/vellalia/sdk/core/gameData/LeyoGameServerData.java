/*
 * Wraps the game-server data calls: remote config, cached channel params, cloud save upload, fetch
 * and delete, word checking, a per-user record, and server time. Every call except getConfig
 * follows one pattern. It builds a JSON body, takes a fresh key and IV from LeyoHttpParams,
 * encrypts the body and builds operation-tagged headers with that pair, and posts through
 * NetManager. On a 200 status it decrypts the reply with the same pair before parsing fields.
 * Results reach the caller's callback: synchronously for early checks, otherwise from NetManager's
 * response handler. Most calls first need LeyoCore initialised or a LeyoGameServerLogin user
 * logged in. The singleton keeps a params cache shared by every getParams caller.
 */
package com.vellalia.sdk.core.gameData;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.callback.LeyoCheckWordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoTimestampCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lazily created singleton reached through getInstance. Its only mutable state besides the
 * instance is the getParams cache declared further down.
 */
public class LeyoGameServerData {
    /**
     * volatile makes the double-checked locking in getInstance work: another thread cannot see a
     * reference to an object whose construction has not finished.
     */
    private static volatile LeyoGameServerData instance;

    public static LeyoGameServerData getInstance() {
        // The unsynchronised check lets every call after the first skip the lock.
        if (instance == null) {
            synchronized (LeyoGameServerData.class) {
                // Rechecked under the lock, so two threads that both passed the outer check cannot
                // each create an instance.
                if (instance == null) {
                    instance = new LeyoGameServerData();
                }
            }
        }
        return instance;
    }

    /**
     * The only call here that is not encrypted. It sends an empty object body with just the app id
     * and version headers, and reads data.key and data.xml_key from a 200 reply. A non-200 reply
     * forwards the server's message. A reply that is not JSON, or lacks status or the expected
     * keys, forwards the JSONException message instead.
     */
    public void getConfig(Activity activity, final LeyoConfigCallback callback) {
        // Nothing is added, so the body posted is the text {}.
        JSONObject post = new JSONObject();

        final HashMap<String, String> headerMaps = new HashMap<>();
        headerMaps.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headerMaps.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());

        NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.index/config", post.toString(), headerMaps, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logV("LeyoGameServerData getConfig onReqSuccess\n" + result);
                try {
                    JSONObject data = new JSONObject(result);
                    // getInt throws JSONException when status is missing or not numeric, which
                    // sends control to the catch below rather than either branch.
                    int status = data.getInt("status");
                    if (status == 200) {
                        JSONObject dataJson = data.getJSONObject("data");
                        String key = dataJson.getString("key");
                        String xmlKey = dataJson.getString("xml_key");
                        if (null != callback) {
                            callback.onSuccess(key, xmlKey);
                        }
                    } else {
                        if (null != callback) {
                            // If a non-200 reply has no message field, getString throws before
                            // onFailed runs. The catch then calls onFailed once with the exception
                            // text instead.
                            callback.onFailed(data.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    LeyoLogUtil.logE("LeyoGameServerData getConfig Exception\n" + msg);
                    if (null != callback) {
                        callback.onFailed(msg);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerData getConfig onReqFailed\n" + errorMsg);
                if (null != callback) {
                    callback.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * These fields cache the parsed params reply so repeat getParams calls can answer without a
     * request. They are only served while isGetParamSucc is true.
     */
    private String mParam;
    private String mInformation;
    private String mQq;
    private String mEmail;
    private int mRealNameType;
    /**
     * Gates the cache. It is set true only on a 200 reply whose decrypted body is a JSON object,
     * and reset on every failure path in the response handler.
     */
    private boolean isGetParamSucc = false;

    /**
     * Only the first successful reply is fetched over the network; later calls rebuild a
     * LeyoParams from the cached fields. Exceptions thrown while building the request, such as
     * from post.put or LeyoHttpParams, fall to the outer catch and are only logged.
     */
    public void getParams(Activity activity, final LeyoParamsCallback callback) {
        try {
            if (!LeyoCore.getInstance().isInitSDK()) {
                LeyoLogUtil.logE("LeyoGameServerData getParams: sdk not initialized");
                if (null != callback) {
                    callback.onFailed("sdk not initialized");
                }
                return;
            }

            // Cache hit: onSuccess runs synchronously on the caller's thread with a new LeyoParams
            // each time, and the activity argument is not used.
            if (isGetParamSucc) {
                if (null != callback) {
                    LeyoParams leyoParams = new LeyoParams(mParam, mInformation, mQq, mEmail, mRealNameType);
                    callback.onSuccess(leyoParams);
                }
                return;
            }

            JSONObject post = new JSONObject();
            // The request body carries only the channel from LeyoCore.
            post.put("channel", LeyoCore.getInstance().getChannel());

            // Key and IV are generated per request and captured as finals. The response handler
            // must decrypt with the same pair used for the headers and body of this request.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            // The operation name passed here differs per call: getParams, uploadGameData,
            // requestGameData and so on.
            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("getParams", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.index/params", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData getParams onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            // decryptData receives the whole reply object, not a single field. Any
                            // exception it throws is handled by the catch below.
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            // nextValue decides the shape of the decrypted text without throwing
                            // on non-objects. A literal null decrypts to JSONObject.NULL and an
                            // array to JSONArray, so both fall through to the fixed failure
                            // message. Empty text makes nextValue throw, which lands in the catch.
                            JSONTokener jsonParser = new JSONTokener(dData);
                            Object object = jsonParser.nextValue();
                            if (object instanceof JSONObject) {
                                // Set before the fields are read. If one is missing, say qq,
                                // getString throws, the catch resets the flag, and the callback
                                // gets the exception message. The fields may then hold partial
                                // values, but they are not served.
                                isGetParamSucc = true;

                                // The text is parsed again as a JSONObject to read the fields,
                                // after nextValue has only checked its type.
                                JSONObject paramJson = new JSONObject(dData);
                                mParam = paramJson.getString("param");
                                mInformation = paramJson.getString("information");
                                mEmail = paramJson.getString("email");
                                mQq = paramJson.getString("qq");
                                mRealNameType = paramJson.getInt("realname_type");

                                // Optional key. When it is absent, the LeyoTipDialog debugger
                                // setting is left as it was.
                                if (paramJson.has("isShowDebugger")) {
                                    boolean isShowDebugger = paramJson.getBoolean("isShowDebugger");
                                    LeyoTipDialog.getInstance().isShowDebugger(isShowDebugger);
                                }

                                if (null != callback) {
                                    LeyoParams leyoParams = new LeyoParams(mParam, mInformation, mQq, mEmail, mRealNameType);
                                    callback.onSuccess(leyoParams);
                                }
                                return;
                            }

                            // Reached when the reply was 200 and decrypted, but was not a JSON
                            // object.
                            isGetParamSucc = false;

                            if (null != callback) {
                                callback.onFailed("参数未配置!!!");
                            }
                            return;
                        }

                        isGetParamSucc = false;

                        if (null != callback) {
                            callback.onFailed(data.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        isGetParamSucc = false;
                        String msg = e.getMessage();
                        LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + msg);
                        if (null != callback) {
                            callback.onFailed(msg);
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData getParams onReqFailed\n" + errorMsg);
                    isGetParamSucc = false;
                    if (null != callback) {
                        callback.onFailed(errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + e.getMessage());
        }
    }

    /**
     * Uploads for the currently logged-in user id, tagged with the LeyoCore version.
     */
    public void uploadGameData(Activity activity, String gameData, LeyoGameServerDataUploadCallback callback) {
        final String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        upload(activity, userId, gameData, LeyoCore.getInstance().getVersion(), callback);
    }

    /**
     * Same as uploadGameData, but the caller supplies the version string stored with the save.
     */
    public void uploadGameDataByVer(Activity activity, String gameData, String version, LeyoGameServerDataUploadCallback callback) {
        final String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        upload(activity, userId, gameData, version, callback);
    }

    /**
     * Lets the caller name the user id; the uid is still taken from the current login inside
     * upload.
     */
    public void uploadGameData(Activity activity, String userId, String gameData, LeyoGameServerDataUploadCallback callback) {
        upload(activity, userId, gameData, LeyoCore.getInstance().getVersion(), callback);
    }

    /**
     * The three upload overloads end here. The activity is checked before login, and both failures
     * call onFailed synchronously. The body holds user_id, uid, the raw game data string and ver.
     * A 200 reply yields last_time and cur_time in a LeyoUploadDataBean.
     */
    private void upload(final Activity activity, final String userId, String gameData, String version, final LeyoGameServerDataUploadCallback callback) {
        if (null == activity) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: activity is null");
            if (null != callback) {
                callback.onFailed("activity is null");
            }
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: user do not login");
            if (null != callback) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("user_id", userId);
            // uid always comes from the login state, even when userId was passed in explicitly.
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());
            post.put("data", gameData);
            post.put("ver", version);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("uploadGameData", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/saveFile", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData uploadGameData onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            // Decryption runs before the callback null check, so it happens even
                            // when no callback was given.
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);

                            if (null != callback) {
                                // last_time and cur_time are read with getLong. If either is
                                // missing, the catch below reports the JSONException message
                                // instead of success.
                                JSONObject dataJson = new JSONObject(dData);
                                long lastTime = dataJson.getLong("last_time");
                                long curTime = dataJson.getLong("cur_time");
                                LeyoUploadDataBean bean = new LeyoUploadDataBean(lastTime, curTime);
                                callback.onSuccess(bean);
                            }

                            // Shown after the callback, whether or not a callback was given. The
                            // text includes the userId argument, which may differ from the
                            // logged-in user.
                            LeyoTipDialog.getInstance().show(activity, "存档", "存档成功\n" + "userId: " + userId);

                            return;
                        }

                        if (null != callback) {
                            callback.onFailed(data.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData uploadGameData onReqFailed\n" + errorMsg);
                    if (null != callback) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the save stored for the logged-in user id.
     */
    public void requestGameData(Activity activity, LeyoGameServerDataRequestCallback callback) {
        final String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        request(activity, userId, callback);
    }

    /**
     * Fetches the save for a caller-supplied user id; uid still comes from the current login.
     */
    public void requestGameData(Activity activity, String userId, LeyoGameServerDataRequestCallback callback) {
        request(activity, userId, callback);
    }

    /**
     * The body holds user_id and uid only. A 200 reply must decrypt to an object with data, ver,
     * last_time and cur_time. Any missing field is reported through onFailed with the exception
     * message.
     */
    private void request(final Activity activity, final String userId, final LeyoGameServerDataRequestCallback callback) {
        if (null == activity) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: user do not login");
            if (null != callback) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("user_id", userId);
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("requestGameData", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/getFile", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData requestGameData onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            // Decrypted whether or not a callback is present, so a bad payload
                            // with no callback ends in the catch with nothing to notify.
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);

                            if (null != callback) {
                                JSONObject dataJson = new JSONObject(dData);
                                String gameData = dataJson.getString("data");
                                String version = dataJson.getString("ver");
                                long lastTime = dataJson.getLong("last_time");
                                long curTime = dataJson.getLong("cur_time");

                                // The bean carries the save string and version as stored by
                                // upload, plus last_time and the server's cur_time.
                                LeyoRequestDataBean bean = new LeyoRequestDataBean(gameData, version, lastTime, curTime);
                                callback.onSuccess(bean);
                            }

                            // Shown only after a fully parsed success, or when there is no
                            // callback.
                            LeyoTipDialog.getInstance().show(activity, "取档", "取档成功\n" + "userId: " + userId);

                            return;
                        }

                        if (null != callback) {
                            callback.onFailed(data.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData requestGameData onReqFailed\n" + errorMsg);
                    if (null != callback) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode111\n" + e.getMessage());
        }
    }

    /**
     * Deletes the save for the logged-in user id.
     */
    public void deleteGameData(Activity activity, LeyoGameServerDataDeleteCallback callback) {
        final String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        delete(activity, userId, callback);
    }

    /**
     * Deletes the save for a caller-supplied user id.
     */
    public void deleteGameData(Activity activity, String userId, LeyoGameServerDataDeleteCallback callback) {
        delete(activity, userId, callback);
    }

    /**
     * Follows the same checks and body as request. Success carries no data, so the callback's
     * onSuccess takes no arguments.
     */
    private void delete(final Activity activity, final String userId, final LeyoGameServerDataDeleteCallback callback) {
        if (null == activity) {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: user do not login");
            if (null != callback) {
                callback.onFailed("user do not login");
            }
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("user_id", userId);
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("deleteGameData", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/logout", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData deleteGameData onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        // Only status 200 counts as success here; any other status forwards the
                        // server's message through onFailed.
                        if (status == 200) {
                            // The decrypted result is discarded, but the call is still made. If
                            // decryption throws, the catch below reports a failure instead, so
                            // success requires a payload that can be decrypted.
                            LeyoHttpParams.decryptData(data, aesKey, iv);

                            if (null != callback) {
                                callback.onSuccess();
                            }

                            // The dialog goes up after onSuccess and uses the userId argument.
                            LeyoTipDialog.getInstance().show(activity, "删档", "删档成功\n" + "userId: " + userId);

                            return;
                        }

                        if (null != callback) {
                            callback.onFailed(data.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData deleteGameData onReqFailed\n" + errorMsg);
                    if (null != callback) {
                        callback.onFailed(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure, whether it is a null activity, no login, an empty word, a non-200 status, an
     * unreadable reply or a network error, is reported as onResult(false, ""). The empty string is what tells these
     * failures apart from a rejection, which carries the keyword list.
     */
    public void checkWord(final Activity activity, String word, final LeyoCheckWordCallback callback) {
        // Checked in this order: activity, then login, then the word. Each failure returns
        // straight after its synchronous callback.
        if (null == activity) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: activity is null");
            if (null != callback) {
                callback.onResult(false, "");
            }
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: user do not login");
            if (null != callback) {
                callback.onResult(false, "");
            }
            return;
        }

        // TextUtils.isEmpty treats both null and a zero-length word as empty.
        if (TextUtils.isEmpty(word)) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: word is null");
            if (null != callback) {
                callback.onResult(false, "");
            }
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The user id is always the logged-in one; checkWord has no overload that takes a user
            // id.
            post.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // The word to check is sent under the key name.
            post.put("name", word);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("checkWord", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.User/checkwork", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData checkWord onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            LeyoLogUtil.logI("LeyoGameServerData requestGameData decrypt\n" + dData);

                            JSONObject dataJson = new JSONObject(dData);
                            // Only 1 counts as passed. Any other integer, for example 0 or 2, is
                            // treated as a rejection and triggers the keyword_list read below.
                            int isPass = dataJson.getInt("is_pass");
                            boolean passed = isPass == 1;
                            if (null != callback) {
                                // Stays empty on a pass, so a pass always arrives as
                                // onResult(true, "").
                                String sensitiveWords = "";
                                if (!passed) {
                                    // Read only on rejection and passed on as JSON array text, for
                                    // example ["a","b"]. If keyword_list is missing, the catch below
                                    // reports onResult(false, "").
                                    sensitiveWords = dataJson.getJSONArray("keyword_list").toString();
                                }
                                callback.onResult(passed, sensitiveWords);
                            }

                            return;
                        }

                        // A non-200 reply gives no server message to the callback, unlike the save
                        // calls.
                        if (null != callback) {
                            callback.onResult(false, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onResult(false, "");
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData checkWord onReqFailed\n" + errorMsg);
                    if (null != callback) {
                        callback.onResult(false, "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current user's login md5 and pay state to the server.
     */
    public void setRecord(LeyoRecordParam recordParam) {
        // The activity comes from LeyoCore rather than a parameter, and is read before the checks.
        // It only serves as the NetManager context.
        final Activity activity = LeyoCore.getInstance().getActivity();

        // Each precondition failure is only logged, because setRecord takes no callback.
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("user not login");
            return;
        }

        // recordParam is checked after init and login, so those log messages take precedence.
        if (null == recordParam) {
            LeyoLogUtil.logE("recordParam is null");
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());
            post.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            post.put("login_md5", recordParam.mLoginMd5);
            // The boolean is sent as an integer, 1 for true and 0 for false. getRecord reads it
            // back the same way.
            post.put("is_pay", recordParam.mIsPay ? 1 : 0);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("setRecord", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            // Both handlers only log the reply. Callers cannot learn whether the record was
            // stored.
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.Game/updateRecord", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerData setRecord onReqSuccess\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData setRecord onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the login md5 and pay state stored for the current user.
     */
    public void getRecord(final LeyoRecordCallback callback) {
        // Unlike setRecord, each precondition failure here goes through getRecordFail, so the
        // callback is told.
        final Activity activity = LeyoCore.getInstance().getActivity();

        if (!LeyoCore.getInstance().isInitSDK()) {
            getRecordFail("sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            getRecordFail("user not login", callback);
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());
            post.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("getRecord", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.Game/getRecord", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            LeyoLogUtil.logI("LeyoGameServerData getRecord decrypt\n" + dData);
                            // A user with no stored record is not a failure. Empty decrypted text
                            // or the literal text null gives onSuccess with an empty md5 and paid
                            // false.
                            if (TextUtils.isEmpty(dData) || dData.equals("null")) {
                                if (null != callback) {
                                    callback.onSuccess(new LeyoRecordBean("", false));
                                }

                                return;
                            }

                            JSONObject dataJson = new JSONObject(dData);
                            String loginMd5 = dataJson.getString("login_md5");
                            // Only is_pay equal to 1 maps to paid; 0 or any other integer maps to
                            // false.
                            int isPay = dataJson.getInt("is_pay");
                            boolean paid = isPay == 1;

                            LeyoRecordBean bean = new LeyoRecordBean(loginMd5, paid);
                            if (null != callback) {
                                callback.onSuccess(bean);
                            }

                            return;
                        }

                        // If a non-200 reply lacks message, getString throws and the catch reports
                        // the exception text through getRecordFail instead.
                        getRecordFail(data.getString("message"), callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getRecordFail(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData getRecord onReqFailed\n" + errorMsg);
                    getRecordFail(errorMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for getRecord: logs the message unprefixed and forwards it to onFailed
     * when a callback exists.
     */
    private void getRecordFail(String msg, LeyoRecordCallback callback) {
        LeyoLogUtil.logE(msg);
        if (null != callback) {
            callback.onFailed(msg);
        }
    }

    /**
     * Fetches the current server time.
     */
    public void getTimestamp(final LeyoTimestampCallback callback) {
        // Only SDK initialisation is checked. The uid and user id in the body are read from
        // LeyoGameServerLogin whatever its login state.
        final Activity activity = LeyoCore.getInstance().getActivity();

        if (!LeyoCore.getInstance().isInitSDK()) {
            getTimestampFail("sdk not initialized", callback);
            return;
        }

        try {
            JSONObject post = new JSONObject();
            post.put("uid", LeyoGameServerLogin.getInstance().getUid());
            post.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();

            final HashMap<String, String> headerMaps = LeyoHttpParams.getHeaders("getTimestamp", aesKey, iv);
            String realPost = LeyoHttpParams.getBody(post.toString(), aesKey, iv);

            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.Game/getTimestamp", realPost, headerMaps, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            // The decrypted text is logged before parsing, which helps when
                            // cur_time is missing and the catch reports a JSONException.
                            String dData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            LeyoLogUtil.logI("LeyoGameServerData getTimestamp decrypt\n" + dData);

                            JSONObject dataJson = new JSONObject(dData);
                            // cur_time is read as a long and passed unchanged; its unit is
                            // whatever the server sends.
                            long curTime = dataJson.getLong("cur_time");

                            if (null != callback) {
                                callback.onSuccess(curTime);
                            }
                            return;
                        }

                        getTimestampFail(data.getString("message"), callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getTimestampFail(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerData getTimestamp onReqFailed\n" + errorMsg);
                    getTimestampFail(errorMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for getTimestamp: logs with a method prefix and forwards the bare
     * message to onFailed.
     */
    private void getTimestampFail(String msg, LeyoTimestampCallback callback) {
        LeyoLogUtil.logE("LeyoGameServerData getTimestamp: " + msg);
        if (null != callback) {
            callback.onFailed(msg);
        }
    }
}
