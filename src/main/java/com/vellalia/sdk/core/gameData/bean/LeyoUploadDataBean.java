/*
 * Mutable holder for a pair of long time values, lastTime and curTime, each with a getter and
 * setter and printed together by toString.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoUploadDataBean {
    private long lastTime;
    private long curTime;

    /**
     * The constructor takes lastTime before curTime; swapped arguments still compile because both
     * are long.
     */
    public LeyoUploadDataBean(long lastTime, long curTime) {
        this.lastTime = lastTime;
        this.curTime = curTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    @Override
    public String toString() {
        return "LeyoUploadDataBean{" +
                "lastTime=" + lastTime +
                ", curTime=" + curTime +
                '}';
    }
}
