/*
 * Holds the options for a LeyoGameServerLogin request. It can be built only through the nested
 * Builder, whose defaults fill any field not set. The private constructor copies each builder
 * field into a public field that unifyLogin reads directly.
 */
package com.vellalia.sdk.core.login;

/**
 * @describe 联运登录参数
 */
public class LeyoLoginParam {

    public String mCid;//渠道id
    public int mRealNameType;//实名认证类型（实名认证前=1，实名认证后=2）
    public boolean mIsUnion;//是否联运用户 true:是联运用户
    public String mUid;//联运用户的uid
    public boolean mIsAccountLogin;//是否账号登录
    public String mPrivacyUrl;//隐私协议url
    public String mUserUrl;//用户协议url

    /**
     * Private, so every instance comes from Builder.build with all defaults applied.
     */
    private LeyoLoginParam(Builder builder) {
        mUid = builder.uid;
        mCid = builder.cid;
        mRealNameType = builder.realNameType;
        mIsUnion = builder.isUnion;
        mIsAccountLogin = builder.isAccountLogin;
        mPrivacyUrl = builder.privacyUrl;
        mUserUrl = builder.userUrl;
    }


    public static class Builder {
        /**
         * uid and cid default to empty strings. unifyLogin then replaces an empty uid with the
         * Android id and stores the empty cid in LeyoCore.
         */
        private String uid = "";//联运用户的uid（选填）
        private String cid = "";//渠道id（选填）
        /**
         * The default is 1. It is sent as realname_type only for non-union logins.
         */
        private int realNameType = LeyoLoginType.REAL_NAME_BEFORE;//实名认证类型（默认实名认证前）
        private boolean isUnion = false;//是否联运用户（默认false）
        private boolean isAccountLogin = false;//是否账号登录（默认false）
        private String privacyUrl = "http://docs.gamesvc.example/secrecy.html";//隐私协议
        private String userUrl = "http://docs.gamesvc.example/privacy_policy.html";//用户协议

        public Builder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder setRealNameType(int realNameType) {
            this.realNameType = realNameType;
            return this;
        }

        public Builder isUnion(boolean isUnion) {
            this.isUnion = isUnion;
            return this;
        }

        public Builder isAccountLogin(boolean isAccountLogin) {
            this.isAccountLogin = isAccountLogin;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setUserUrl(String userUrl) {
            this.userUrl = userUrl;
            return this;
        }

        /**
         * Each call returns a new param from the builder's current values, so one builder can
         * produce several params.
         */
        public LeyoLoginParam build() {
            return new LeyoLoginParam(this);
        }
    }
}
