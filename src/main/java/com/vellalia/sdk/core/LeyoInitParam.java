/*
 * Carries what LeyoSDK.initSDK needs: the app id, the channel-side app number, the channel name
 * and two debug switches. It is built through a fluent Builder whose fields start as empty strings
 * or false.
 */
package com.vellalia.sdk.core;

public class LeyoInitParam {


    public String mLeyoAppid;//乐游创建的应用ID;
    public String mDid;//渠道方应用编号;
    public String mChannel;//渠道方名称;

    /**
     * LeyoSDK.initSDK passes these to LeyoLogUtil.setDebug and LeyoHttpParams.setLogger
     * respectively.
     */
    public boolean mLogDebug;
    public boolean mNetDebug;

    private LeyoInitParam(Builder builder) {
        mLeyoAppid = builder.leyoAppid;
        mDid = builder.did;
        mChannel = builder.channel;
        mLogDebug = builder.logDebug;
        mNetDebug = builder.netDebug;
    }

    @Override
    public String toString() {
        // The two debug flags are left out of this text.
        return "LeyoInitParam{" +
                "mLeyoAppid='" + mLeyoAppid + '\'' +
                ", mDid='" + mDid + '\'' +
                ", mChannel='" + mChannel + '\'' +
                '}';
    }

    /**
     * Each setter returns the same Builder so calls can chain. Unset fields keep their defaults,
     * no setter checks its argument so a null is stored as given, and build copies the current
     * values into a new LeyoInitParam.
     */
    public static class Builder {
        private String leyoAppid = "";//乐游创建的应用ID;
        private String did = "";//渠道方应用编号;
        private String channel = "";//渠道方名称;
        private boolean logDebug = false;
        private boolean netDebug = false;

        public Builder() {
        }

        public Builder setLeyoAppid(String leyoAppid) {
            this.leyoAppid = leyoAppid;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public Builder setNetDebug(boolean netDebug) {
            this.netDebug = netDebug;
            return this;
        }

        public LeyoInitParam build() {
            return new LeyoInitParam(this);
        }
    }
}
