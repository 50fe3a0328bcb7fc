/*
 * Public entry point that forwards SDK calls to the core, login and tracking classes. initSDK
 * checks the parameter object, then on the UI thread applies its debug switches and hands its
 * fields to LeyoCore.initSDK. login picks guest or account login from the parameter object, while
 * the deprecated overloads and querySDKEvent delegate directly.
 */
package com.vellalia.sdk.core;

import android.app.Activity;

import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLogin;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.LeyoLoginView;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.tracking.LeyoQuerySDKEventParam;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

public class LeyoSDK {

    private static LeyoSDK instance;

    /**
     * Lazily creates the shared instance on the first call, inside a lock on the class.
     */
    public static LeyoSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoSDK.class) {
                instance = new LeyoSDK();
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param initParam 参数对象必传，不可为空
     */
    public void initSDK(final Activity activity, final LeyoInitParam initParam, final LeyoSDKInitCallback callback) {
        // A null initParam reports (false, 1) and returns without posting anything to the UI
        // thread; other checks, such as an empty app id, are left to LeyoCore.initSDK.
        if (initParam == null) {
            LeyoLogUtil.logE("LeyoSDK initSDK: initParam is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
            return;
        }
        LeyoLogUtil.logI("LeyoSDK initSDK: initParam: " + initParam);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both debug switches are set before LeyoCore.initSDK runs, so they are already in
                // place for everything it starts.
                LeyoLogUtil.setDebug(initParam.mLogDebug);
                LeyoHttpParams.setLogger(initParam.mNetDebug);
                LeyoCore.getInstance().initSDK(activity, initParam.mLeyoAppid, initParam.mDid, initParam.mChannel, callback);
            }
        });
    }

    /**
     * 用户登录
     */
    public void login(LeyoLoginParam loginParam, LeyoLoginCallback callback) {
        // A null loginParam fails at once through onLoginFailed with a fixed message, and no login
        // class is reached.
        if (loginParam == null) {
            LeyoLogUtil.logE("LeyoSDK initSDK: loginParam is null");
            if (callback != null) {
                callback.onLoginFailed("loginParam is null");
            }
            return;
        }
        // When mIsAccountLogin is false the call goes to guest login on LeyoGameServerLogin; when
        // true it goes to the account flow in LeyoLoginView. Both receive the same param and
        // callback.
        if (!loginParam.mIsAccountLogin) {
            //游客模式
            LeyoGameServerLogin.getInstance().login(loginParam, callback);
        } else {
            //账号登陆模块
            LeyoLoginView.getInstance().login(loginParam, callback);
        }
    }

    /**
     * 退出登录
     */
    public void logout(Activity activity) {
        // Delegates to LeyoLogin, not to the LeyoGameServerLogin used by guest login.
        LeyoLogin.getInstance().logout(activity);
    }

    /**
     * 用户登录 -> LeyoGS服务
     */
    @Deprecated
    public void login(int loginType, LeyoLoginCallback callback) {
        // Passes straight to LeyoGameServerLogin without the null check that the newer login
        // performs.
        LeyoGameServerLogin.getInstance().login(loginType, callback);
    }

    @Deprecated
    public void lyLogin(String userName, LeyoLoginCallback callback) {
        LeyoGameServerLogin.getInstance().lyLogin(userName, callback);
    }

    /**
     * 查询SDK事件
     *
     * @param param    请求参数
     * @param callback 回调
     */
    public void querySDKEvent(LeyoQuerySDKEventParam param, LeyoQuerySDKEventCallback callback) {
        // Hands the param and the callback to LeyoTracking without checking either.
        LeyoTracking.getInstance().querySDKEvent(param, callback);
    }
}
