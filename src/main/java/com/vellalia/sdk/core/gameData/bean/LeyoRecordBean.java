/*
 * Holds a loginMd5 string and a pay flag, both fixed at construction and exposed through getters
 * and toString.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoRecordBean {
    private final String loginMd5;
    private final boolean isPay;

    public LeyoRecordBean(String loginMd5, boolean isPay) {
        this.loginMd5 = loginMd5;
        this.isPay = isPay;
    }

    public String getLoginMd5() {
        return loginMd5;
    }

    public boolean isPay() {
        return isPay;
    }

    @Override
    public String toString() {
        return "LeyoRecordBean{" +
                "loginMd5='" + loginMd5 + '\'' +
                ", isPay=" + isPay +
                '}';
    }
}
