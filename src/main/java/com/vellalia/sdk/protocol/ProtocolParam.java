/*
 * Holds the settings for the privacy agreement dialog: the privacy and user agreement links, the
 * game flag that picks its wording, and two colours. Builder starts every value at a default. Its
 * chained setters may be called in any order and override only what they set. build() makes the
 * param from whatever the builder holds at that moment.
 */
package com.vellalia.sdk.protocol;

import android.graphics.Color;

/**
 * @describe 隐私协议弹窗参数
 */
public class ProtocolParam {

    public String mPrivacyUrl;//隐私协议url
    public String mUserUrl;//用户协议url
    public boolean isGame;//是否游戏（决定弹窗文案）
    public int mProtocolTextColor;//协议链接文字颜色
    public int mAgreeBtnBgColor;//同意按钮背景色

    /**
     * Values are copied from the builder once, so changing the builder afterwards does not affect
     * a built param.
     */
    private ProtocolParam(Builder builder) {
        mPrivacyUrl = builder.privacyUrl;
        mUserUrl = builder.userUrl;
        isGame = builder.isGame;
        mProtocolTextColor = builder.protocolTextColor;
        mAgreeBtnBgColor = builder.agreeBtnBgColor;
    }

    public static class Builder {
        /**
         * Both links start at built-in http pages. The setters store whatever they get, null
         * included, so build() can pass a null link on.
         */
        private String privacyUrl = "http://docs.gamesvc.example/secrecy.html";//隐私协议
        private String userUrl = "http://docs.gamesvc.example/privacy_policy.html";//用户协议
        private boolean isGame = false;//是否游戏（默认false）
        /**
         * Color.parseColor turns the hex text into a packed ARGB int each time a Builder is made.
         * An int passed to either colour setter must use the same packed form.
         */
        private int protocolTextColor = Color.parseColor("#1E88E5");//默认蓝色
        private int agreeBtnBgColor = Color.parseColor("#1E88E5");//默认蓝色

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setUserUrl(String userUrl) {
            this.userUrl = userUrl;
            return this;
        }

        public Builder isGame(boolean isGame) {
            this.isGame = isGame;
            return this;
        }

        public Builder setProtocolTextColor(int protocolTextColor) {
            this.protocolTextColor = protocolTextColor;
            return this;
        }

        public Builder setAgreeBtnBgColor(int agreeBtnBgColor) {
            this.agreeBtnBgColor = agreeBtnBgColor;
            return this;
        }

        public ProtocolParam build() {
            return new ProtocolParam(this);
        }
    }
}
