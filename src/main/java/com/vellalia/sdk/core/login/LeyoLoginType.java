package com.vellalia.sdk.core.login;

/**
 * describe：登录类型
 */
public class LeyoLoginType {

    /**
     * The real-name and login-type values overlap at 1 and 2, so keep the two sets apart.
     */
    public static final int REAL_NAME_BEFORE = 1;//实名认证前
    public static final int REAL_NAME_AFTER = 2;//实名认证后
    public static final int TOURIST = 1;//游客登录
    public static final int MOBILE = 2;//手机号码登录
    public static final int WX = 3;//微信登陆
    public static final int QQ = 4;//QQ登录
}
