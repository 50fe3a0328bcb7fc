/*
 * Parameter object for LeyoTracking.querySDKEvent, built with the fluent Builder; the query type
 * picks the endpoint, and the order id is sent only with purchase queries.
 */
package com.vellalia.sdk.core.tracking;

public class LeyoQuerySDKEventParam {
    /** 查询事件的类型 */
    public String mQueryType;
    /** 订单号 */
    public String mOrderId;

    /**
     * Copies the builder's values when build() runs, so later setter calls on the same builder do
     * not change a param that is already built; any value never set stays null.
     */
    private LeyoQuerySDKEventParam(Builder builder) {
        this.mQueryType = builder.queryType;
        this.mOrderId = builder.orderId;
    }

    public static class Builder {
        /** 查询事件的类型 */
        private String queryType;
        /** 订单号 */
        private String orderId;

        public Builder setQueryType(String queryType) {
            this.queryType = queryType;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public LeyoQuerySDKEventParam build() {
            return new LeyoQuerySDKEventParam(this);
        }
    }
}
