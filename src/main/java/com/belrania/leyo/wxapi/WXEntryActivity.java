/*
 * Receives WeChat OpenSDK callbacks. Each starting or re-delivered intent is passed to the IWXAPI,
 * which calls back onReq or onResp on this activity. Responses go to the LeyoWXLogin singleton.
 * The activity finishes after either callback, so it stays open only while one result is handled.
 */
package com.belrania.leyo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellalia.sdk.core.login.LeyoWXLogin;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {
    private final String mAppid = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;
    private final String TAG = "LeyoGameSDK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "WXEntryActivity------->>>>>>>>onCreate........... ");

        // Built before any handleIntent call, since onNewIntent reuses this instance; the true
        // flag asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, mAppid, true);


        try
        {
            Intent intent = getIntent();
            api.handleIntent(intent, this);

        } catch (Exception ce)
        {
            ce.printStackTrace();

        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i(TAG, "WXEntryActivity------->>>>>>>>onNewIntent........... ");
        // Keeps getIntent() returning the newest intent after it is re-delivered.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信主动向APP发送请求时，微信触发该回调方法。
    public void onReq(BaseReq req) {
        Log.i(TAG, "WXEntryActivity------->>>>>>>>onReq........... ");
        finish();
    }

    // APP发起了请求,并且微信向APP返回了数据时，微信触发该回调方法。
    public void onResp(BaseResp resp)
    {
        Log.i(TAG, "WXEntryActivity------->>>>>>>>onResp........... ");
        LeyoWXLogin.getInstance().handleResp(resp);
        finish();
    }
}
