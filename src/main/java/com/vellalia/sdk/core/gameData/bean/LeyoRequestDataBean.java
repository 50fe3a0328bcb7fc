/*
 * Mutable holder for game data text, a version string and two long time values. Each field has a
 * getter and a setter, and toString prints all four.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoRequestDataBean {
    /**
     * toString includes gameData in full, however long it is.
     */
    private String gameData;
    private String ver;
    /**
     * No check ties lastTime to curTime, so either can be set to any long value.
     */
    private long lastTime;
    private long curTime;

    public LeyoRequestDataBean(String gameData, String ver, long lastTime, long curTime) {
        this.gameData = gameData;
        this.ver = ver;
        this.lastTime = lastTime;
        this.curTime = curTime;
    }

    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        return "LeyoRequestDataBean{" +
                "gameData='" + gameData + '\'' +
                ", ver='" + ver + '\'' +
                ", lastTime=" + lastTime +
                ", curTime=" + curTime +
                '}';
    }
}
