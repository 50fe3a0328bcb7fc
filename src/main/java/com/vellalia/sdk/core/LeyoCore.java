/*
 * Holds the SDK's process-wide init state and runs its start-up sequence. initSDK checks the
 * activity and app id, stores the caller's values, registers an activity lifecycle listener, reads
 * the user agent and OAID on the UI thread, and posts a delayed message to a main-looper handler.
 * That handler calls getConfig, whose success stores the config keys and posts a second message
 * that marks the SDK initialised and calls getParams. The init callback fires from whichever step
 * ends that chain. The getters return the stored values, which keep their defaults until the step
 * that sets them has run.
 */
package com.vellalia.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.life.ActivityLifeCycle;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.BasicInfoUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

public class LeyoCore {

    /**
     * Single shared instance created lazily by getInstance; volatile, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile LeyoCore instance;

    private Activity mActivity;
    private String mVer = "1.0";
    /**
     * Stays empty until the identifier listener in initSDK receives a non-null supplier, so early
     * callers of getOaid get an empty string.
     */
    private String mOaid = "";
    private LeyoSDKInitCallback mLeyoSDKInitCallback;
    /**
     * Holds the literal text "null" until the UI-thread task in initSDK replaces it with the real
     * user agent.
     */
    private String mUserAgent = "null";
    private String mAppId = "";
    private String mDid = "";
    private String mChannel = "";
    private String mKey = "";
    private String mXmlKey = "";
    private String mCid = "";

    /**
     * Set true only when GET_PARAMS is handled, which happens after the config request has
     * succeeded; it does not wait for the params result.
     */
    private boolean isInit = false;

    private ActivityLifeCycle mActivityLifeCycle;

    /**
     * Message codes for the start-up chain: INIT_MSG starts the config request and GET_PARAMS
     * starts the params request.
     */
    private final int INIT_MSG = 0;
    private final int GET_PARAMS = 1;
    private final Handler mHandler;

    public LeyoCore() {
        // Bound to the main looper, so getConfig and getParams are always started on the main
        // thread, whichever thread posted the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT_MSG:
                        getConfig();
                        break;
                    case GET_PARAMS:
                        isInit = true;
                        getParams();
                        break;
                }
            }
        };
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static LeyoCore getInstance() {
        if (instance == null) {
            synchronized (LeyoCore.class) {
                if (instance == null) {
                    instance = new LeyoCore();
                }
            }
        }
        return instance;
    }

    /**
     * enable debug logging
     */
    public void setDebug(boolean enable) {
        LeyoLogUtil.setDebug(enable);
    }

    /**
     * init sdk
     */
    public void initSDK(final Activity activity, String appid, String did, String channel, LeyoSDKInitCallback callback) {
        // Each guard reports failure with code 1 and returns before any field is stored, so a
        // rejected call leaves the state from an earlier call untouched.
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
            return;
        }
        // A null appid also fails TextUtils.isEmpty, so it ends here with onInitialized(false, 1).
        if (TextUtils.isEmpty(appid)) {
            LeyoLogUtil.logE("appid is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
            return;
        }
        // The fields are stored before the delayed message is posted, so getConfig and getParams
        // read this call's activity and callback.
        mActivity = activity;
        mAppId = appid;
        mDid = did;
        mChannel = channel;
        mLeyoSDKInitCallback = callback;
        // The config chain posted next waits 1000 ms, while the user-agent and OAID lookups below
        // run on their own; nothing ties them together, so neither value is guaranteed to be ready
        // when the init callback fires.
        mVer = BasicInfoUtil.getVersion(activity);
        //开始加载配置数据
        mHandler.sendEmptyMessageDelayed(INIT_MSG, 1000);
        //注册生命周期管理
        ActivityLifeCycle.inAppTime = System.currentTimeMillis() / 1000;
        // The start time set just above is in whole seconds (milliseconds divided by 1000) and is
        // stored before the lifecycle listener is registered.
        registerLifeCycle(mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取ua
                mUserAgent = BasicInfoUtil.getUserAgent(mActivity.getApplicationContext());
                LeyoLogUtil.logI("LeyoCore initSDK userAgent\n" + mUserAgent);
                //获取oaid
                try {
                    // Any exception thrown while starting the OAID lookup is caught and logged,
                    // which leaves mOaid empty while the rest of init goes on.
                    MdidSdkHelper.InitSdk(activity.getApplicationContext(), true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean supportedIdentifier, IdSupplier identifier) {
                            // A null supplier leaves mOaid at its previous value, and
                            // supportedIdentifier is not consulted.
                            if (identifier != null) {
                                mOaid = identifier.getOAID();
                            }
                            LeyoLogUtil.logI("LeyoCore initSDK oaid\n" + mOaid);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LeyoLogUtil.logE("LeyoCore initSDK Exception\n" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取config的key
     */
    private void getConfig() {
        // On success the keys are stored before GET_PARAMS is sent, so getParams and getConfigKey
        // can see them. On failure the chain stops and the callback gets (false, 1).
        LeyoGameServerData.getInstance().getConfig(mActivity, new LeyoConfigCallback() {
            @Override
            public void onSuccess(String key, String xmlKey) {
                mKey = key;
                mXmlKey = xmlKey;
                mHandler.sendEmptyMessage(GET_PARAMS);
            }

            @Override
            public void onFailed(String errMsg) {
                if (mLeyoSDKInitCallback != null) {
                    mLeyoSDKInitCallback.onInitialized(false, 1);
                }
            }
        });
    }

    /**
     * 获取params 配置
     */
    private void getParams() {
        LeyoGameServerData.getInstance().getParams(mActivity, new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoParams leyoParams) {
                // Shows a confirmation dialog with the app id, channel and version, then reports
                // success with the real-name type taken from the server params.
                LeyoTipDialog.getInstance().show(mActivity, "初始化", "初始化配置成功\n" +
                        "appid: " + mAppId + "\n" +
                        "channel: " + mChannel + "\n" +
                        "version: " + mVer);
                if (mLeyoSDKInitCallback != null) {
                    mLeyoSDKInitCallback.onInitialized(true, leyoParams.getRealNameType());
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // A params failure still reports success, with real-name type 1. The caller
                // therefore sees false only from the argument guards or from a config failure.
                if (mLeyoSDKInitCallback != null) {
                    mLeyoSDKInitCallback.onInitialized(true, 1);
                }
            }
        });
    }

    /**
     * get Activity
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * is init sdk
     */
    public boolean isInitSDK() {
        return isInit;
    }

    /**
     * 获取LeyoLogin token
     */
    public String getLoginToken(Activity activity) {
        return LeyoGameServerLogin.getInstance().getLoginToken();
    }

    /**
     * 获取appid
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 获取渠道id
     */
    public String getChannel() {
        return mChannel;
    }

    /**
     * 获取设备id
     */
    public String getDid() {
        return mDid;
    }

    /**
     * 获取oaid
     */
    public String getOaid() {
        return mOaid;
    }

    /**
     * 获取版本号
     */
    public String getVersion() {
        return mVer;
    }

    /**
     * 获取UA
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * 获取config加密的key
     */
    public String getConfigKey() {
        return mKey;
    }

    /**
     * 获取获取config加密的key 的xml文件名
     *
     * @return 获取获取config加密的key 的xml文件名
     */
    public String getConfigXmlKey() {
        return mXmlKey;
    }

    /**
     * 设置CID
     *
     * @param cid CID
     */
    public void setCid(String cid) {
        mCid = cid;
    }

    /**
     * 获取CID
     *
     * @return CID
     */
    public String getCid() {
        return mCid;
    }

    //-----------------------ActivityLifeCycle----------------------
    public void registerLifeCycle(final Activity activity) {
        // The null check keeps a repeat call from adding a second listener once the first has been
        // created; both the creation and the registration run on the UI thread.
        if (activity != null && mActivityLifeCycle == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityLifeCycle = new ActivityLifeCycle();
                    activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycle);
                }
            });
        }
    }

    /**
     * No effect before registerLifeCycle has created mActivityLifeCycle. The field is cleared
     * here, so a later registerLifeCycle registers again.
     */
    public void unregisterLifeCycle(final Activity activity) {
        if (activity != null && mActivityLifeCycle != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycle);
            mActivityLifeCycle = null;
        }
    }
}
