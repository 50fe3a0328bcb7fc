/*
 * Sends a WeChat payment request from the backend payload, then waits for the user to come back
 * and asks the game server for the order's final status. It reports success, cancel or failure to
 * the static callback and then finishes. onCreate reads the extras and calls pay. When WeChat
 * takes over, onPause sets isShowResultView, so the next onResume shows the result panel. Its
 * confirm button posts SHOW_LOADING_DIALOG, which shows a dialog and schedules QUERY_ORDER_RESULT
 * one second later. A back press schedules the same query directly. All handler work runs on the
 * main looper.
 */
package com.vellalia.sdk.pay.wchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.LoadingDialogUtil;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WChatPayResultActivity extends Activity {

    /**
     * Static so LeyoWChatPayUtil can set it before this activity exists; it is shared by every
     * instance and is not cleared here.
     */
    private static LeyoPayCallback mLeyoPayCallback;

    private Activity mActivity;
    private Dialog mLoadingDialog;

    private String mProductId; //商品id
    private String mOrderId; //订单id
    private String mPayData; //后台返回支付信息

    /**
     * Set by any pause and never reset, so every resume after the first pause shows the result
     * panel again.
     */
    private boolean isShowResultView = false;

    /**
     * Message codes for mHandler; the confirm path uses SHOW_LOADING_DIALOG, which in turn posts
     * QUERY_ORDER_RESULT after 1000 ms.
     */
    private final int SHOW_RESULT_VIEW = 0;
    private final int QUERY_ORDER_RESULT = 1;
    private final int SHOW_LOADING_DIALOG = 2;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHOW_RESULT_VIEW:
                    showResultView();
                    break;
                case QUERY_ORDER_RESULT:
                    // The server status alone decides the outcome. Status 1 reports paySucceed
                    // with the product id and info, and 5 reports payCancel. Any other value
                    // reports payFailed with the message; for example, status 2 gives
                    // payFailed(message).
                    LeyoGameServerPurchase.checkOrderResutl(mActivity, mOrderId, new OrderResultCallback() {
                        @Override
                        public void orderResult(int status, String message, String info) {
                            // The dialog is touched only while the activity is alive; on the
                            // back-press path the activity is already finishing and that path
                            // created no dialog.
                            if (!isDestroyed() && !isFinishing()){
                                LoadingDialogUtil.closeDialog(mLoadingDialog);
                            }

                            if (status == 1){
                                if (mLeyoPayCallback != null){
                                    mLeyoPayCallback.paySucceed(mProductId,info);
                                }
                            }else if (status == 5){
                                if (mLeyoPayCallback != null){
                                    mLeyoPayCallback.payCancel();
                                }
                            }else {
                                if (mLeyoPayCallback != null){
                                    mLeyoPayCallback.payFailed(message);
                                }
                            }
                            // Every status ends the activity, so each query reports at most once.
                            finish();
                        }
                    });
                    break;
                case SHOW_LOADING_DIALOG:
                    mLoadingDialog = LoadingDialogUtil.createLoadingDialog(WChatPayResultActivity.this);
                    LoadingDialogUtil.showDialog(mLoadingDialog);
                    // The one-second delay lets the dialog appear before the server is asked.
                    mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT,1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wchat_pay);
        mActivity = this;

        mOrderId = getIntent().getStringExtra("payOrderId"); //支付时后台订单
        mProductId = getIntent().getStringExtra("productId"); // 商品id
        mPayData = getIntent().getStringExtra("payData"); //支付接口返回信息

        // The request goes out straight from onCreate; the result panel stays hidden until the
        // activity pauses and resumes.
        pay(mPayData);
    }

    /**
     * Must be called before the activity starts so that the failure branch in pay and the order
     * query have somewhere to report; with a null callback every result is dropped.
     */
    public static void setPayCallback(LeyoPayCallback callback){
        mLeyoPayCallback = callback;

    }

    /**
     * 开始微信支付
     * @param payData 后台支付接口返回信息
     */
    private void pay(String payData) {
        // The expected shape is
        // {"payInfo":{"appid","partnerid","prepayid","package","noncestr","timestamp","sign"}}. If
        // any key is missing, the error is logged, no request is sent, payFailed is reported and
        // the activity finishes.
        try {
            JSONObject jsonObject = new JSONObject(payData);
            jsonObject = jsonObject.getJSONObject("payInfo");
            String appID = jsonObject.getString("appid");

            // The API is created without an app id and registered with the id taken from this
            // payload, so each payment can name its own app.
            IWXAPI api = WXAPIFactory.createWXAPI(WChatPayResultActivity.this, null);
            api.registerApp(appID);

            PayReq request = new PayReq();
            request.appId = appID;
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.packageValue = jsonObject.getString("package");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");
            // Opening WeChat pauses this activity, which is what later makes onResume show the
            // result panel.
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("WChatPayResultActivity pay Exception: "+e.getMessage());
            if (mLeyoPayCallback != null){
                mLeyoPayCallback.payFailed(e.getMessage());
            }
            finish();
        }
    }

    /**
     * 显示支付结果界面
     */
    private void showResultView() {
        // This runs on each qualifying resume; setting a listener again replaces the old one, but
        // it does not re-enable a confirm button that was already tapped.
        RelativeLayout rl_wchat_pay_result = findViewById(R.id.rl_wchat_pay_result);
        rl_wchat_pay_result.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_wchat_pay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One query per screen: a second tap would open another dialog and report again.
                view.setEnabled(false);
                queryOrderResult();
            }
        });

        findViewById(R.id.btn_wchat_pay_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果遇到问题，用已有支付信息重新发起支付
                pay(mPayData);
            }
        });
    }

    /**
     * 查询支付结果
     */
    private void queryOrderResult() {
        // The query goes through the handler so the loading dialog is shown first and the query
        // runs a second later.
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LeyoLogUtil.logV("WChatPayResultActivity onResume");
        if (isShowResultView){
            showResultView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LeyoLogUtil.logV("WChatPayResultActivity onPause");
        isShowResultView = true;
    }

    @Override
    public void onBackPressed() {
        // Leaving with back still queries the order, so the caller always gets some result. The
        // activity is finishing, so no loading dialog is shown on it.
        super.onBackPressed();
        // The handler is bound to the main looper, so this message is still delivered after finish
        // has begun.
        mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT,1000);
    }
}
