/*
 * Chains the purchase steps through callbacks: each server call starts only from the previous
 * step's success, and any failure ends the chain with payFailed. Picking 0 in the dialog ends it
 * with payCancel before an order exists. The final hand-off depends on the pay type in the
 * server's unified-order reply, not on the dialog choice. queryOrder and consume are separate
 * single calls that run on LeyoCore's current activity.
 */
package com.vellalia.sdk.pay;

import android.app.Activity;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.pay.alipay.LeyoALipayUtil;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.GetPayWayCallback;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.pay.callback.PayDialogCallback;
import com.vellalia.sdk.pay.callback.UnifiedOrderCallback;
import com.vellalia.sdk.pay.dialog.PayDialog;
import com.vellalia.sdk.pay.wchat.LeyoWChatPayUtil;

/**
 * Pay entry point: pay way, pay dialog, order, then Alipay (2) or WeChat (7).
 */
public class LeyoPay {

    private static LeyoPay instance;

    /**
     * Written as soon as the dialog choice arrives, before any order exists, so it keeps that
     * choice even if the order later fails.
     */
    private int mPayType;

    public static LeyoPay getInstance() {
        if (instance == null) {
            synchronized (LeyoPay.class) {
                instance = new LeyoPay();
            }
        }
        return instance;
    }

    /**
     * 支付
     */
    public void pay(final Activity activity, final LeyoPayParam param, final LeyoPayCallback callback) {
        LeyoGameServerPurchase.getPayWay(activity, new GetPayWayCallback() {
            @Override
            public void onResult(int payWay) {
                PayDialog.showView(activity, param.mProductName, param.mProdcutPrice, payWay, new PayDialogCallback() {
                    @Override
                    public void onPayOperation(int payType) {
                        // 0 is treated as cancel: no order is created and only payCancel is
                        // reported.
                        if (payType == 0) {
                            callback.payCancel();
                            return;
                        }
                        mPayType = payType;
                        createOrder(activity, payType, param, callback);
                    }
                });
            }
        });
    }

    private void createOrder(final Activity activity, int payType, final LeyoPayParam param, final LeyoPayCallback callback) {
        LeyoGameServerPurchase.createOrder(activity, payType, param, new CreateOrderCallback() {
            @Override
            public void onSucceed(final String orderId) {
                // The orderId from createOrder is reused for the unified order and passed on to
                // the pay helper.
                LeyoGameServerPurchase.unifiedOrder(activity, orderId, new UnifiedOrderCallback() {
                    @Override
                    public void onSucceed(int payType, String payData) {
                        // payType here comes from the server's reply and may differ from mPayType;
                        // a type other than 2 or 7 starts no payment and reports nothing to
                        // callback.
                        if (payType == 2) {
                            new LeyoALipayUtil.ALiPayBuilder().setPayData(payData).setProductId(param.mProductId)
                                    .setOrderId(orderId).build().toALiPay(activity, callback);
                        } else if (payType == 7) {
                            new LeyoWChatPayUtil.WChatPayBuilder().setPayData(payData).setProductId(param.mProductId)
                                    .setOrderId(orderId).build().toWchatPay(activity, callback);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        // Failure of either server step reports the server's message and does not
                        // retry.
                        callback.payFailed(errMsg);
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                callback.payFailed(errMsg);
            }
        });
    }

    /**
     * 最近一次选择的支付方式：2 支付宝，7 微信
     */
    public int getPayType() {
        // 0 until a type has been picked, since an int field starts at 0; a cancel leaves the
        // previous value in place.
        return mPayType;
    }

    /**
     * 查询已支付未消耗的订单
     */
    public void queryOrder(LeyoQueryOrderCallback callback) {
        // Runs on whatever activity LeyoCore holds at call time, not on one passed in.
        LeyoGameServerPurchase.queryOrder(LeyoCore.getInstance().getActivity(), callback);
    }

    /**
     * 消耗订单
     */
    public void consume(String orderId, LeyoConsumeCallback callback) {
        // Like queryOrder, this runs on LeyoCore's current activity, and orderId is passed on as
        // given.
        LeyoGameServerPurchase.consume(LeyoCore.getInstance().getActivity(), orderId, callback);
    }
}
