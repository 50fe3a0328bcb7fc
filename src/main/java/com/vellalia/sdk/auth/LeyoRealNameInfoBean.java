package com.vellalia.sdk.auth;

/**
 * 实名信息（LeyoRealNameCheckCallback 中使用）
 */
public class LeyoRealNameInfoBean {
}
