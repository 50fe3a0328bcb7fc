/*
 * Starts an Alipay payment on a worker thread, then turns the result into a callback on the thread
 * that built this object, after the game server confirms the order. ALiPayBuilder collects the
 * product id, order id and payData, and build() creates the util. toALiPay takes "payInfo" from
 * payData and runs PayTask.payV2 on a new thread. The SDK result comes back as a Message to
 * mHandler. On status "9000", mHandler asks LeyoGameServerPurchase.checkOrderResutl for the order
 * and maps its answer to paySucceed, payCancel or payFailed. Any other status goes straight to
 * payFailed.
 */
package com.vellalia.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoALipayUtil {

    private final int SDK_PAY_FLAG = 1;
    /**
     * The builder is held by reference, not copied, so setters called after build() still change
     * the pay data, order id and product id read here.
     */
    private final ALiPayBuilder builder;
    private Activity mActivity;
    /**
     * toALiPay sets this and mActivity, and the handler reads them later. A second toALiPay call
     * before the first result arrives replaces both, so the first payment's outcome reaches the
     * newer callback.
     */
    private LeyoPayCallback mLeyoPayCallback;

    private LeyoALipayUtil(ALiPayBuilder builder) {
        this.builder = builder;
    }

    /**
     * payData must be JSON with a "payInfo" string. If parsing fails or the key is absent, the
     * JSONException is printed and reported through payFailed.
     */
    public void toALiPay(Activity mActivity, LeyoPayCallback mLeyoPayCallback) {
        this.mActivity = mActivity;
        this.mLeyoPayCallback = mLeyoPayCallback;

        String payData = this.builder.getPayData();
        try {
            JSONObject payJson = new JSONObject(payData);

            final String orderInfo = payJson.getString("payInfo");
            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(LeyoALipayUtil.this.mActivity);
                    // payV2 blocks its thread until the Alipay flow returns, which is why it runs
                    // on payThread. Its result map is posted to mHandler so the callbacks run on
                    // the handler's thread, not here.
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
            if (mLeyoPayCallback != null) {
                mLeyoPayCallback.payFailed(e.getMessage());
            }
        }
    }

    /**
     * The no-argument Handler constructor runs while the object is being built, so build() must be
     * called on a thread with a Looper, normally the main thread. Every pay callback below is
     * delivered on that thread.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);

                LeyoLogUtil.logE("LeyoALipayUtil payResult: " + payResult);

                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                String resultMsg = payResult.getMemo();
                LeyoLogUtil.logI("resultStatus: " + resultStatus);
                LeyoLogUtil.logI("resultMsg: " + resultMsg);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 向服务端确认该笔订单是否真实支付成功
                    LeyoGameServerPurchase.checkOrderResutl(mActivity, builder.getOrderId(), new OrderResultCallback() {
                        @Override
                        public void orderResult(int orderResult, String resultMsg, String orderId) {
                            // The server's result codes are 1 for success and 5 for cancel;
                            // anything else is a failure. checkOrderResutl itself gives 2 on a
                            // network error, so an error "timeout" becomes orderResult(2,
                            // "timeout", id) and then payFailed("timeout").
                            if (orderResult == 1) {
                                if (mLeyoPayCallback != null) {
                                    // The order id passed on here comes from the server's check
                                    // reply, while the product id still comes from the builder.
                                    mLeyoPayCallback.paySucceed(builder.getProductId(), orderId);
                                }
                            } else if (orderResult == 5) {
                                if (mLeyoPayCallback != null) {
                                    mLeyoPayCallback.payCancel();
                                }
                            } else {
                                if (mLeyoPayCallback != null) {
                                    mLeyoPayCallback.payFailed(resultMsg);
                                }
                            }
                        }
                    });
                } else {
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.payFailed(resultMsg);
                    }
                }
            }
        }
    };

    public static class ALiPayBuilder {
        private String productId;
        private String orderId;
        private String payData;

        public LeyoALipayUtil build() {
            return new LeyoALipayUtil(this);
        }

        public String getPayData() {
            return payData;
        }

        public ALiPayBuilder setPayData(String payData) {
            this.payData = payData;
            return this;
        }

        public String getProductId() {
            return productId;
        }

        public ALiPayBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public String getOrderId() {
            return orderId;
        }

        public ALiPayBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
    }

}
