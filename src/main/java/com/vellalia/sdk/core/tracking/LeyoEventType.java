/*
 * String constants for tracking calls: two query-type keys that querySDKEvent switches on, and
 * short digit codes for ad and payment events.
 */
package com.vellalia.sdk.core.tracking;

public class LeyoEventType {
    /** querySDKEvent: 行为事件 */
    public static final String LeyoQuerySDKEventType_Behaviors = "querySdkBehaviors";
    /** querySDKEvent: 内购事件 */
    public static final String LeyoQuerySDKEventType_Purchase = "querySdkPurchase";

    /**
     * The AD_* and PAY_* groups reuse the digit strings "1" and "2", so a code only has meaning
     * together with the call it is passed to.
     */
    public static final String AD_CLICKED = "2";
    public static final String AD_COMPLETED = "1";

    /** payEvent: 微信支付 */
    public static final String PAY_WX = "1";
    /** payEvent: 支付宝支付 */
    public static final String PAY_ALIPAY = "2";
}
