/*
 * Collects a product id, an order id and the backend payment payload through a chained builder,
 * then starts WChatPayResultActivity with them as intent extras. toWchatPay first hands the
 * callback to that activity's static setter, so the callback is in place before the activity can
 * report anything.
 */
package com.vellalia.sdk.pay.wchat;

import android.app.Activity;
import android.content.Intent;

import com.vellalia.sdk.pay.callback.LeyoPayCallback;

public class LeyoWChatPayUtil {

    private final WChatPayBuilder wChatPayBuilder;
    private Activity mActivity;
    private LeyoPayCallback mLeyoPayCallback;

    public LeyoWChatPayUtil(WChatPayBuilder wChatPayBuilder) {
        this.wChatPayBuilder = wChatPayBuilder;
    }

    /**
     * 微信支付
     * @param activity 游戏Activity
     * @param callback 支付结果回调
     */
    public void toWchatPay(Activity activity, LeyoPayCallback callback){
        mActivity = activity;
        mLeyoPayCallback = callback;
        // Stored in a static field of the result activity, so a second call replaces the callback
        // that an earlier, unfinished payment would report to.
        WChatPayResultActivity.setPayCallback(mLeyoPayCallback);
        Intent intent = new Intent(mActivity, WChatPayResultActivity.class);
        // These keys must match the extras read in WChatPayResultActivity.onCreate; any builder
        // field left unset is sent as null.
        intent.putExtra("productId",wChatPayBuilder.getProductId());
        intent.putExtra("payOrderId",wChatPayBuilder.getOrderid());
        intent.putExtra("payData",wChatPayBuilder.getPayData());
        mActivity.startActivity(intent);
    }

    /**
     * build() keeps a reference to this builder and toWchatPay reads the getters only when called,
     * so setters used after build() still change what is sent.
     */
    public static class WChatPayBuilder{
        private String payData;
        private String orderid;
        private String productId;

        public LeyoWChatPayUtil build(){
            return new LeyoWChatPayUtil(this);
        }

        public String getPayData() {
            return payData;
        }

        public WChatPayBuilder setPayData(String payData) {
            this.payData = payData;
            return this;
        }

        public String getOrderid() {
            return orderid;
        }

        public WChatPayBuilder setOrderId(String orderid) {
            this.orderid = orderid;
            return this;
        }

        public String getProductId() {
            return productId;
        }

        public WChatPayBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }
    }


}
