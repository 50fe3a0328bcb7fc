/*
 * Demo screen that drives the pay SDK end to end with fixed test values. onCreate turns on SDK and
 * network logging, initializes the SDK with the fields' app id and channel, and logs in as soon as
 * init reports back. pay builds a LeyoPayParam from the product fields, starts a payment and logs
 * success, failure or cancel. querOrder fetches orders as a JSON string and consumes each order_id
 * listed in its data array. Handlers that take a View can serve as click handlers.
 */
package com.vellalia.sdk.pay.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.LeyoInitParam;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.pay.LeyoPay;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoPayTestActivity extends Activity {

    private final String TAG = "system.out";

    private final String appid = "YOUR_LEYO_APPID";
    private final String channel = "test";
    private final boolean isUnion = false;
    private final String productId = "shop_diamond_300";
    private final String productName = "商城钻石1";
    /**
     * The price is passed to the SDK as a string, not a number.
     */
    private final String productPrice = "600";
    private final String orderId = "";

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leyo_pay_test);

        mActivity = this;

        LeyoCore.getInstance().setDebug(true);//打开Logger
        LeyoHttpParams.setLogger(true);//打开网络日志

        // The device id is set to an empty string here.
        LeyoInitParam param = new LeyoInitParam.Builder()
                .setLeyoAppid(appid)
                .setDid("")
                .setChannel(channel)
                .setLogDebug(true)
                .setNetDebug(true)
                .build();
        LeyoSDK.getInstance().initSDK(this, param, new LeyoSDKInitCallback() {

            @Override
            public void onInitialized(boolean successfully, int uuid) {
                LeyoSDK.getInstance().login(uuid, new LeyoLoginCallback() {
                    @Override
                    public void onLoginSuccess(LeyoLoginResult result) {

                    }

                    @Override
                    public void onLoginFailed(String errMsg) {

                    }
                });
            }
        });
    }

    private void test() {
        String content = "asdf";
        String encodeToString = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }


    public void pay(View view) {
        // Building the parameters and calling pay both run on the UI thread, from any caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeyoPayParam param = new LeyoPayParam.Builder()
                        .setProducutId(productId)
                        .setProductName(productName)
                        .setProductPrice(productPrice)
                        .build();
                LeyoPay.getInstance().pay(mActivity, param, new LeyoPayCallback() {
                    @Override
                    public void paySucceed(String productId, String orderId) {
                        LeyoPay.getInstance().getPayType();
                        LeyoLogUtil.logI("paySucceed productId: " + productId + ",orderId: " + orderId);
                    }

                    @Override
                    public void payFailed(String errMsg) {
                        LeyoLogUtil.logE("payFailed errMsg: " + errMsg);
                    }

                    @Override
                    public void payCancel() {
                        LeyoLogUtil.logV("payCancel");
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON object whose "data" array holds objects that each carry "order_id". A null or
     * empty result is skipped. A malformed item throws JSONException, which ends the loop after
     * the earlier orders have already been sent to consume. An element that is not an object
     * throws an uncaught ClassCastException.
     */
    public void querOrder(View view) {
        LeyoPay.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onResult(String result) {
                LeyoLogUtil.logI("queryOrder onResult: " + result);
                try {
                    if (!TextUtils.isEmpty(result)){
                        //查询之后会调用消费接口
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray datas = jsonObject.getJSONArray("data");
                        for (int i = 0;i < datas.length();i++){
                            JSONObject object = (JSONObject) datas.get(i);
                            String order_id = object.getString("order_id");
                            consume(order_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Each order id gets its own consume request and callback, with no ordering or retry between
     * them.
     */
    private void consume(String item_order_id) {
        LeyoPay.getInstance().consume(item_order_id, new LeyoConsumeCallback() {
            @Override
            public void onSuccess() {
                //消费成功
            }

            @Override
            public void onFailed(String err) {
                //消费失败
            }
        });
    }
}
