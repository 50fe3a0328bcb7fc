/*
 * Carries a product's id, name and price into a payment. The nested Builder starts each value as
 * an empty string, and build() copies whatever it holds into a new param.
 */
package com.vellalia.sdk.pay;

/**
 * @describe 支付参数
 */
public class LeyoPayParam {

    public String mProductId;//商品id
    public String mProductName;//商品名称
    public String mProdcutPrice;//商品价格（整数字符串，如"600"）

    /**
     * Copies the three builder values once, so later changes to the builder never reach this
     * param.
     */
    private LeyoPayParam(Builder builder) {
        mProductId = builder.productId;
        mProductName = builder.productName;
        mProdcutPrice = builder.productPrice;
    }

    public static class Builder {
        private String productId = "";
        private String productName = "";
        private String productPrice = "";

        public Builder setProducutId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public LeyoPayParam build() {
            return new LeyoPayParam(this);
        }
    }
}
