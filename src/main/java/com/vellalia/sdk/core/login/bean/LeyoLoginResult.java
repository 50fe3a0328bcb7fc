/*
 * Holds the outcome of a completed login as plain mutable values; it is filled in one constructor
 * call and handed to LeyoLoginCallback.onLoginSuccess.
 */
package com.vellalia.sdk.core.login.bean;

public class LeyoLoginResult {
    private int loginType;

    private String uid;
    private String userId;
    private long cruTime;
    private int purchaseSwitch;

    /**
     * The constructor takes every field in declaration order; nothing checks uid or userId, so
     * either may be null.
     */
    public LeyoLoginResult(int loginType, String uid, String userId, long cruTime, int purchaseSwitch) {
        this.loginType = loginType;
        this.uid = uid;
        this.userId = userId;
        this.cruTime = cruTime;
        this.purchaseSwitch = purchaseSwitch;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCruTime() {
        return cruTime;
    }

    public void setCruTime(long cruTime) {
        this.cruTime = cruTime;
    }

    public int getPurchaseSwitch() {
        return purchaseSwitch;
    }

    public void setPurchaseSwitch(int purchaseSwitch) {
        this.purchaseSwitch = purchaseSwitch;
    }

    @Override
    public String toString() {
        // The log labels differ from the field names (cruTime prints as mCurTime) and loginType is
        // not printed, so search logs by these labels.
        return "LeyoLoginResult{" +
                "mUid='" + uid + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mCurTime=" + cruTime +
                ", mPurchaseSwitch=" + purchaseSwitch +
                '}';
    }
}
