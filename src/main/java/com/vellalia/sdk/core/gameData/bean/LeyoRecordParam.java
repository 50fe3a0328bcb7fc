/*
 * Builds an object holding a loginMd5 string and a pay flag through a nested Builder; the private
 * constructor copies the builder's current values.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoRecordParam {
    /**
     * Fields are public and non-final, so they can be changed after build.
     */
    public String mLoginMd5;
    public boolean mIsPay;

    private LeyoRecordParam(Builder builder) {
        this.mLoginMd5 = builder.loginMd5;
        this.mIsPay = builder.isPay;
    }

    public static class Builder {
        private String loginMd5;
        /**
         * The flag stays false unless isPay is called, and loginMd5 stays null unless it is set.
         */
        private boolean isPay = false;

        public Builder setLoginMd5(String loginMd5) {
            this.loginMd5 = loginMd5;
            return this;
        }

        public Builder isPay(boolean isPay) {
            this.isPay = isPay;
            return this;
        }

        /**
         * Each call creates a new object from the current values, so one builder can produce
         * several.
         */
        public LeyoRecordParam build() {
            return new LeyoRecordParam(this);
        }
    }

}
